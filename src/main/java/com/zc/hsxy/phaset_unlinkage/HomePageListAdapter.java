/*
 * Binds a JSON array of home-feed items to list rows in four layouts. setData stores the array and
 * refreshes the list, and getCount, getItemViewType and getView then read it by position.
 * getItemViewType turns each item's "ownerResource" code, and for some codes its "styleCode", into
 * one of four layout kinds. getView inflates or reuses the row for that kind, keeps its child
 * views in a holder stored as the view tag, and fills text, images and the HomePageTypeBar from
 * the item. The layout kinds must stay between 0 and OwnerResource_TypeNum - 1, because
 * getViewTypeCount reports that count to the list.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HomePage列表的项的adapter
 *
 */
public class HomePageListAdapter extends ContentAdapter {

    /**
     * 列表某项的布局样式 : 资源所属商户
     */
    public static final int OwnerResource_Community = 2;
    /**
     * 列表某项的布局样式 : 资源所属校园活动
     */
    public static final int OwnerResource_Activity = 3;
    /**
     * 列表某项的布局样式 : 资源所属信息管理
     */
    public static final int OwnerResource_Info = 4;

    /**
     * 列表某项的布局样式 : 资源所属服务
     */
    public static final int OwnerResource_Service = 5;
    /**
     * 列表某项的布局样式 : 资源所属帖子
     */
    public static final int OwnerResource_Post = 9;

    /**
     * 列表某项的布局样式 : 资源所属投票
     */
    public static final int OwnerResource_Vote = 22;

    /**
     * 列表某项的布局样式 : 资源所属问卷
     */
    public static final int OwnerResource_Survey = 23;

    /**
     * 列表资源布局样式种类数
     */
    public static final int OwnerResource_TypeNum = 4;

    /**
     * 列表资源布局样式种类 : 商户模式
     */
    public static final int OwnerResource_Type_Community = 0;
    /**
     * 列表资源布局样式种类 : 单张小图模式
     */
    public static final int OwnerResource_Type_OnePic_Small = 1;
    /**
     * 列表资源布局样式种类 : 单张大图模式
     */
    public static final int OwnerResource_Type_OnePic_Big = 2;
    /**
     * 列表资源布局样式种类 : 三张图片模式
     */
    public static final int OwnerResource_Type_ThreePic = 3;
    /**
     * Code 19 has no style choice: getItemViewType maps it straight to the single big picture
     * layout.
     */
    public static final int OwnerResource_Tybs = 19;
    /**
     * 上下文环境
     */
    Context mContext;

    /**
     * Hompage列表的数据
     */
    JSONArray mDataList;

    /**
     * 构建一个实例
     *
     * @param context context对象
     */
    public HomePageListAdapter(Context context) {
        // Keeps the context for inflating rows and reading resources. mDataList stays null until
        // setData is called, so getCount reports 0 before then.
        this.mContext = context;
    }

    /**
     * 设置Adapter数据并更新
     *
     * @param data 数据
     */
    public void setData(JSONArray data) {
        // The array is stored as given and the list is redrawn at once. Passing null empties the
        // list, because getCount treats null as 0 rows.
        this.mDataList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array and an empty array both give 0 rows.
        return mDataList == null || mDataList.length() == 0 ? 0 : mDataList.length();
    }

    /**
     * Returns a layout kind from 0 to 3, not the server code. For example, ownerResource 4 with
     * styleCode 3 gives OwnerResource_Type_ThreePic, while ownerResource 9 with styleCode 2 gives
     * OwnerResource_Type_OnePic_Small.
     */
    @Override
    public int getItemViewType(int position) {
        //布局类型由服务取得数据指定
        if (mDataList == null || mDataList.length() == 0)
            return OwnerResource_Type_OnePic_Small;

        // optJSONObject gives null for a non-object entry or an out-of-range position. That case
        // falls back to the small layout, the same as an item with no "ownerResource" key.
        JSONObject data = mDataList.optJSONObject(position);
        if (data == null || !data.has("ownerResource"))
            return OwnerResource_Type_OnePic_Small;

        // The default of 1 only applies when the value cannot be read as an int. Since 1 matches
        // no case, it lands in the small layout.
        int ownerResource = data.optInt("ownerResource", 1);
        switch (ownerResource) {
            case OwnerResource_Community:
                return OwnerResource_Type_Community;
            case OwnerResource_Service:
                return OwnerResource_Type_OnePic_Big;
            case OwnerResource_Activity:
                return OwnerResource_Type_OnePic_Big;
            case OwnerResource_Info:
                // Info items pick their layout from "styleCode": 1 is small, 2 is big and 3 is
                // three pictures. A missing code (read as 0) or any other value falls back to
                // small.
                int styleCode = data.optInt("styleCode", 0);
                switch (styleCode) {
                    case 1:
                        return OwnerResource_Type_OnePic_Small;
                    case 2:
                        return OwnerResource_Type_OnePic_Big;
                    case 3:
                        return OwnerResource_Type_ThreePic;
                    default:
                        return OwnerResource_Type_OnePic_Small;
                }
            case OwnerResource_Post:
                // Posts only single out style 3 (three pictures). Style 2 is not a big picture
                // here, unlike info items, and falls to small.
                int styleCode_Headline = data.optInt("styleCode", 0);
                switch (styleCode_Headline) {
                    case 3:
                        return OwnerResource_Type_ThreePic;
                    case 1:
                    default:
                        return OwnerResource_Type_OnePic_Small;
                }
            case OwnerResource_Tybs:
                return OwnerResource_Type_OnePic_Big;
            // Votes and surveys share the small layout, as does any unlisted code such as 1.
            case OwnerResource_Vote:
            case OwnerResource_Survey:
                return OwnerResource_Type_OnePic_Small;
            default:
                return OwnerResource_Type_OnePic_Small;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The kind decides both which layout is inflated and which holder class the recycled
        // view's tag is cast to. The list only hands back a convertView that was built for the
        // same kind, which keeps the casts in the else branch valid.
        int itemType = getItemViewType(position);
        ViewHolderCommunity vhc = null;
        ViewHolderOnePic_Big vhob = null;
        ViewHolderOnePic_Small vhos = null;
        ViewHolderThreePic vht = null;

        // A new row is inflated without a parent and gets a holder whose child views are looked up
        // once, so later binds of the same row skip findViewById.
        if (convertView == null) {
            switch (itemType) {
                case OwnerResource_Type_Community:
                    // 商户
                    convertView = View.inflate(mContext, R.layout.itemcell_unlinkage_homepage_type_community, null);

                    vhc = new ViewHolderCommunity();
                    vhc.pic_iv = (ImageView) convertView.findViewById(R.id.img);
                    vhc.name_tv = (TextView) convertView.findViewById(R.id.tv_name);
                    vhc.memberNumber_tv = (TextView) convertView.findViewById(R.id.tv_num);
                    vhc.createDate_tv = (TextView) convertView.findViewById(R.id.tv_date);
                    vhc.type_tv = (TextView) convertView.findViewById(R.id.tv_type);

                    convertView.setTag(vhc);
                    break;
                case OwnerResource_Type_OnePic_Big:
                    convertView = View.inflate(mContext, R.layout.itemcell_unlinkage_homepage_type_onepic_big, null);

                    vhob = new ViewHolderOnePic_Big();
                    vhob.pic_iv = (ImageView) convertView.findViewById(R.id.img);
                    vhob.name_tv = (TextView) convertView.findViewById(R.id.tv_name);
                    vhob.homePageTypeBar_fl = (HomePageTypeBar) convertView.findViewById(R.id.view_typebar);

                    convertView.setTag(vhob);
                    break;
                case OwnerResource_Type_OnePic_Small:
                    convertView = View.inflate(mContext, R.layout.itemcell_unlinkage_homepage_type_onepic_small, null);

                    vhos = new ViewHolderOnePic_Small();
                    vhos.group_fl = (FrameLayout) convertView.findViewById(R.id.group_img);
                    vhos.pic_iv = (ImageView) convertView.findViewById(R.id.img);
                    vhos.name_tv = (TextView) convertView.findViewById(R.id.tv_name);
                    vhos.homePageTypeBar_fl = (HomePageTypeBar) convertView.findViewById(R.id.view_typebar);

                    convertView.setTag(vhos);
                    break;
                case OwnerResource_Type_ThreePic:
                    convertView = View.inflate(mContext, R.layout.itemcell_unlinkage_homepage_type_threepic, null);

                    vht = new ViewHolderThreePic();
                    vht.name_tv = (TextView) convertView.findViewById(R.id.tv_name);
                    vht.homePageTypeBar_fl = (HomePageTypeBar) convertView.findViewById(R.id.view_typebar);
                    vht.pic1_iv = (ImageView) convertView.findViewById(R.id.img_1);
                    vht.pic2_iv = (ImageView) convertView.findViewById(R.id.img_2);
                    vht.pic3_iv = (ImageView) convertView.findViewById(R.id.img_3);

                    convertView.setTag(vht);
                    break;
            }
        } else {
            switch (itemType) {
                case OwnerResource_Type_Community:
                    vhc = (ViewHolderCommunity) convertView.getTag();
                    break;
                case OwnerResource_Type_OnePic_Big:
                    vhob = (ViewHolderOnePic_Big) convertView.getTag();
                    break;
                case OwnerResource_Type_OnePic_Small:
                    vhos = (ViewHolderOnePic_Small) convertView.getTag();
                    break;
                case OwnerResource_Type_ThreePic:
                    vht = (ViewHolderThreePic) convertView.getTag();
                    break;
            }
        }

        // With no object at this position, the row is returned without binding any field.
        JSONObject data = mDataList.optJSONObject(position);
        if (data == null) return convertView;
        JSONArray images = data.optJSONArray("logos");

        // Missing or empty "logos" become three empty strings, so indices 0 to 2 exist for every
        // layout, including the three-picture row.
        if (images == null || images.length() == 0) {
            images = new JSONArray();
            images.put("");//3个占位空图
            images.put("");
            images.put("");
        }

        switch (itemType) {
            case OwnerResource_Type_Community:
                // 商户Item只取第一张图
                try {
                    ImageLoader.getInstance().displayImage(images.optString(0), vhc.pic_iv, ImageLoaderConfigs.displayImageOptions);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The type label is a fixed string. The member count is shown as text, and
                // "createDate" (a long, 0 if missing) goes through Utils.friendlyTime into the
                // unlinkage_createtime format.
                vhc.type_tv.setText(R.string.unlinkage_hometype_community);
                vhc.name_tv.setText(data.optString("name"));
                vhc.memberNumber_tv.setText(data.optString("memberNumber"));
                vhc.createDate_tv.setText(String.format(mContext.getResources().getString(R.string.unlinkage_createtime), Utils.friendlyTime(mContext, data.optLong("createDate"))));
                break;
            case OwnerResource_Type_OnePic_Big:
                // The image height is reset on every bind from Utils.realUnlinkageOnePicHeight.
                // The cast requires the image's parent in the big layout to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vhob.pic_iv.getLayoutParams();
                params.height = Utils.realUnlinkageOnePicHeight(mContext);
                vhob.pic_iv.setLayoutParams(params);

                vhob.name_tv.setText(data.optString("name"));
                // The bar receives the whole item and picks what it shows from the class of its
                // own context.
                vhob.homePageTypeBar_fl.setData(data);

                try {
                    ImageLoader.getInstance().displayImage(images.optString(0), vhob.pic_iv, ImageLoaderConfigs.displayImageOptionsBg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case OwnerResource_Type_OnePic_Small:
                RelativeLayout.LayoutParams params_fl = (RelativeLayout.LayoutParams) vhos.group_fl.getLayoutParams();
                //小图宽度
                int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                // The picture group gets a third of the screen width after 30 dp of spacing. For
                // example, on a 1080 px screen where 30 dp is 90 px, (1080 - 90) / 3 = 330 px. The
                // cast requires group_fl to sit inside a RelativeLayout.
                params_fl.width = (int) ((screenWidth - Utils.dipToPixels(mContext, 30.0F)) / 3.0F);
                vhos.group_fl.setLayoutParams(params_fl);

                try {
                    ImageLoader.getInstance().displayImage(images.optString(0), vhos.pic_iv, ImageLoaderConfigs.displayImageOptionsBg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                vhos.name_tv.setText(data.optString("name"));
                vhos.homePageTypeBar_fl.setData(data);
                break;
            case OwnerResource_Type_ThreePic:
                vht.name_tv.setText(data.optString("name"));
                vht.homePageTypeBar_fl.setData(data);

                try {
                    // Each picture reads its own index. With fewer than three logos, optString
                    // returns an empty string for the missing ones.
                    ImageLoader.getInstance().displayImage(images.optString(0), vht.pic1_iv, ImageLoaderConfigs.displayImageOptionsBg);
                    ImageLoader.getInstance().displayImage(images.optString(1), vht.pic2_iv, ImageLoaderConfigs.displayImageOptionsBg);
                    ImageLoader.getInstance().displayImage(images.optString(2), vht.pic3_iv, ImageLoaderConfigs.displayImageOptionsBg);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct kinds getItemViewType can return, which are 0 to 3.
        return OwnerResource_TypeNum;
    }

    //小图样式，小图宽度为：(屏幕宽度 - 间隔间距)/ 3
    class ViewHolderOnePic_Small {
        FrameLayout group_fl;
        ImageView pic_iv;
        TextView name_tv;
        HomePageTypeBar homePageTypeBar_fl;
    }

    //大图样式，大图高度取决于 Utils.realUnlinkageOnePicHeight
    class ViewHolderOnePic_Big {
        ImageView pic_iv;
        TextView name_tv;
        HomePageTypeBar homePageTypeBar_fl;
    }

    /**
     * Holder for the three-picture row. img_1 to img_3 are filled from logos 0, 1 and 2 in that
     * order.
     */
    class ViewHolderThreePic {
        ImageView pic1_iv;
        ImageView pic2_iv;
        ImageView pic3_iv;
        TextView name_tv;
        HomePageTypeBar homePageTypeBar_fl;
    }

    /**
     * Holder for the merchant row. It is the only kind that shows member count and creation date
     * in its own fields instead of through a HomePageTypeBar.
     */
    class ViewHolderCommunity {
        ImageView pic_iv;
        TextView name_tv;
        TextView memberNumber_tv;
        TextView createDate_tv;
        TextView type_tv;
    }


}
