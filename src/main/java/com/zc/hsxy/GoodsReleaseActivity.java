/*
 * Lets a user publish a new second-hand or lost-item post, or edit an existing one when the intent
 * carries a SecondHandEntity.ItemsEntity, by filling in name, price, description, contact and
 * phone and attaching photos. New photos live in the static Bimp lists: paths in drr, bitmaps in
 * bmp, and base64Arr, whose entries are sent as imgStr. GridAdapter decodes the paths on a worker
 * thread, while edit mode shows images through GoodsReleaseEditGridViewAdapter instead. After
 * validation and a confirm dialog, images are uploaded one at a time, and each upload result in
 * taskFinished starts the next. Once all ids are collected, a single publish request carries them
 * joined with commas. onDestroy empties the Bimp lists so the next screen starts with no photos.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.layout.PhotoAlbumDialog;
import com.layout.photoalbum.Bimp;
import com.layout.photoalbum.FileUtils;
import com.layout.photoalbum.PhotoAlbumActivity;
import com.layout.photoview.PhotoViewer;
import com.model.CacheHandler;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.adapter.GoodsReleaseEditGridViewAdapter;
import com.zc.hsxy.adapter.MSpinnerAdapter;
import com.zc.hsxy.entity.EditImageEntity;
import com.zc.hsxy.entity.SecondHandEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class GoodsReleaseActivity extends BaseActivity {

    /**
     * Shown only when nativeCode is 1; initData sets its visibility once.
     */
    private LinearLayout stylePriceLayout;// 价格布局

    private EditText etGoodsName;
    private EditText etGoodsPrice;
    private EditText etGoodsDesc;
    private EditText etContact;
    private EditText etContactPhone;

    /**
     * Read from the intent extra "type", defaulting to 1, and sent back as the "type" request
     * parameter. The value 1 also makes price required, shows stylePriceLayout and adds
     * tradingType to the request.
     */
    private int nativeCode;
    /**
     * Stays 0 until the spinner reports a selection while nativeCode is 1. After that it is the
     * spinner position plus one, so the first entry gives 1.
     */
    private int transMode = 0;// 交易模式

    private StaticGridView mStaticGridView;// 选取照片展示gv
    private Handler mHandler;

    private GridAdapter mAdapter;// 照片适配器
    private PhotoAlbumDialog mPhotoAlbumDialog;// 照片选取dialog

    private String mCameraPath;// 拍照
    private Spinner modeSpinner;
    private LinearLayout btnMode;
    /**
     * Index into Bimp.base64Arr of the next image to upload in publish mode. startUpload
     * increments it right after reading, so it also counts the uploads started and equals
     * base64Arr.size() once the last one has been sent.
     */
    private int mUploadIndex = 0;
    /**
     * Server ids returned by each publish-mode upload, in upload order; getImgIds joins them for
     * the publish request.
     */
    private ArrayList<String> mUploadIdList = new ArrayList<String>();

    private Context mContext;
    /**
     * Broadcast through EventManager after a successful publish.
     */
    private final int DATA_CHANGE_CODE = 0x1002;
    /**
     * Dialog id passed to showDialogCustom while the uploads and the publish request run.
     */
    private final int DIALOG_LODING = 0x100;
    private boolean isEdit;// 是否编辑

    /**
     * Non-null only when editing; its fields and images fill the form.
     */
    private SecondHandEntity.ItemsEntity mItemsEntity;
    private int mArticleId;// 文章id

    private GoodsReleaseEditGridViewAdapter mEditAdapter;// 修改适配器
    /**
     * Built once by InflaterData from the item's server images and handed to the edit adapter.
     */
    private List<EditImageEntity> mEditImageEntities;
    /**
     * Paths of images added locally during an edit, which are the entities with a negative id.
     * startEditUpload uploads them in list order.
     */
    private List<String> editUpdateList;// 修改时更新的图片List
    /**
     * Ids sent as imageIds when editing: first the kept server ids, then each id returned by an
     * edit upload.
     */
    private List<String> editImageID;
    /**
     * Position in editUpdateList of the next path to upload; startEditUpload post-increments it.
     */
    private int editUpdateIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_release);
        mContext = this;
        // InitView sets nativeCode, isEdit and the grid, which initData and the later click
        // handlers read.
        InitView();
        initData();
    }

    /**
     * Binds the form views and picks the mode from the intent. An entity under
     * "second_handand_entity" means editing that item, and its id is kept in mArticleId to be sent
     * as "id".
     */
    private void InitView() {
        ((View) findViewById(R.id.textview_right_text)).setVisibility(View.GONE);

        stylePriceLayout = (LinearLayout) this
                .findViewById(R.id.goods_release_style_price);
        etGoodsName = (EditText) this.findViewById(R.id.goods_name);
        btnMode = (LinearLayout) this.findViewById(R.id.lin_btn_mode);
        modeSpinner = (Spinner) this.findViewById(R.id.goods_spinner_mode);
        etGoodsPrice = (EditText) this.findViewById(R.id.goods_price);
        etGoodsDesc = (EditText) this.findViewById(R.id.goods_detailed);
        etContact = (EditText) this.findViewById(R.id.goods_contact);
        etContactPhone = (EditText) this.findViewById(R.id.goods_contact_phone);

        nativeCode = getIntent().getIntExtra("type", 1);

        mItemsEntity = (SecondHandEntity.ItemsEntity) getIntent().getExtras()
                .getSerializable("second_handand_entity");
        if (mItemsEntity != null) {
            isEdit = true;
            mArticleId = mItemsEntity.getId();
        }
        if (isEdit) {
            setTitleText(R.string.text_goods_edit);
        } else {
            setTitleText(R.string.activitygoodsrelease_title);
        }

        initStaticGridView();
    }

    /**
     * Fills the trade-mode spinner from goods_release_transaction_mode and ties the price row's
     * visibility and transMode to nativeCode.
     */
    private void initData() {

        String[] transModes = getResources().getStringArray(
                R.array.goods_release_transaction_mode);

        modeSpinner.setAdapter(new MSpinnerAdapter(this, transModes));
        btnMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The surrounding row forwards its clicks to the spinner, so tapping anywhere on
                // the row opens the list.
                modeSpinner.performClick();
            }
        });

        if (nativeCode == 1) {
            stylePriceLayout.setVisibility(View.VISIBLE);
        } else {
            stylePriceLayout.setVisibility(View.GONE);
        }
        modeSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Only type 1 records a trading mode; for other types transMode stays 0
                        // and is never sent.
                        if (nativeCode == 1) {
                            transMode = position + 1;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

    }

    /**
     * Fills the form from mItemsEntity for editing and needs mEditAdapter to exist, so it runs
     * from initStaticGridView after the adapter is set. The spinner selection is tradingType minus
     * one, mirroring transMode = position + 1, so tradingType 2 selects position 1. Each server
     * image becomes an EditImageEntity carrying its server id, which showDialog uses to tell kept
     * images from new ones.
     */
    private void InflaterData() {
        EditText etGoodsName = (EditText) findViewById(R.id.goods_name);
        etGoodsName.setText(mItemsEntity.getName());
        EditText etGoodsPrice = (EditText) findViewById(R.id.goods_price);
        etGoodsPrice.setText(mItemsEntity.getPrice() + "");
        EditText etGoodsDesc = (EditText) findViewById(R.id.goods_detailed);
        etGoodsDesc.setText(mItemsEntity.getContent());
        EditText etContact = (EditText) findViewById(R.id.goods_contact);
        etContact.setText(mItemsEntity.getLinkMan());
        EditText etContactPhone = (EditText) findViewById(R.id.goods_contact_phone);
        etContactPhone.setText(mItemsEntity.getPhone());
        modeSpinner.setSelection(mItemsEntity.getTradingType() - 1);
        mEditImageEntities = new ArrayList<EditImageEntity>();
        List<SecondHandEntity.ItemsEntity.ImagesEntity> imagesEntities = mItemsEntity.getImages();
        for (SecondHandEntity.ItemsEntity.ImagesEntity imagesEntity : imagesEntities) {
            EditImageEntity editImageEntity = new EditImageEntity(imagesEntity.getId(), imagesEntity.getPath(), true);
            mEditImageEntities.add(editImageEntity);
        }
        mEditAdapter.setData(mEditImageEntities);
        mEditAdapter.Update();
    }

    /**
     * 发布
     *
     * @param v
     */
    public void onPublishClick(View v) {
        // Checks the fields in screen order and stops at the first failure with a toast. The order
        // is name, then price (required only for type 1), description, contact, and a phone that
        // is present and accepted by Utils.isMobileNO. The last check is for at least one image.
        final Resources resources = getResources();
        final String goodsName = etGoodsName.getText().toString();
        if (TextUtils.isEmpty(goodsName)) {
            Toast.makeText(
                    this,
                    resources.getString(R.string.text_qsr)
                            + resources
                            .getString(R.string.activitygoodsrelease_edittext_name),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String price = etGoodsPrice.getText().toString();
        // 进来如果是1则不能不写
        if (TextUtils.isEmpty(price)) {
            if (nativeCode == 1) {
                Toast.makeText(this, resources.getString(R.string.text_qsr)+ resources.getString(R.string.goods_price),Toast.LENGTH_SHORT).show();
                return;
            } else { // 价格默认为0
                price  = "0.00";
            }
        }
        final String lostDesc = etGoodsDesc.getText().toString();
        if (TextUtils.isEmpty(lostDesc)) {
            Toast.makeText(
                    this,
                    resources.getString(R.string.activitygoodsrelease_edittext_content),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        final String lostContact = etContact.getText().toString();
        if (TextUtils.isEmpty(lostContact)) {
            Toast.makeText(this,
                    resources.getString(R.string.text_qsrlxr),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        final String lostContactPhone = etContactPhone.getText().toString();

        if (TextUtils.isEmpty(lostContactPhone)) {
            Toast.makeText(this,
                    resources.getString(R.string.text_qsrlxfs),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Utils.isMobileNO(lostContactPhone)) {
            Toast.makeText(this,
                    resources.getString(R.string.text_qsrzqdsjhm),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // An image is required: either base64Arr holds at least one entry, or the edit adapter
        // still lists at least one image. mEditAdapter is null outside edit mode, which the null
        // test covers.
        if ((Bimp.base64Arr == null || Bimp.base64Arr.size() < 1)
                && !(mEditAdapter != null && mEditAdapter.tempImageEntities.size() != 0)) {
            Toast.makeText(this,
                    resources.getString(R.string.text_qzsxzyztp),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // 调发布接口
        showDialog(goodsName, price, lostDesc, lostContact, lostContactPhone);
    }

    /**
     * Asks for confirmation before anything is sent. The negative button carries the confirm label
     * and does the work, while the positive button carries the cancel label and does nothing.
     */
    private void showDialog(final String goodsName,final String price,
                            final String desc,final String contacts,final String phone){
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.publish_dialog_title)
                .setNegativeButton(R.string.credit_apply_sure,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // goodsParams is a field, so values from an earlier confirm stay
                                // in the map and are overwritten key by key.
                                goodsParams.put("name", goodsName);
                                if (nativeCode == 1) {
                                    goodsParams.put("tradingType", transMode);
                                }
                                if (isEdit) { // 编辑提交id
                                    goodsParams.put("id", mArticleId);
                                }
                                goodsParams.put("price", price);
                                goodsParams.put("content", desc);
                                goodsParams.put("linkMan", contacts);
                                goodsParams.put("phone", phone);
                                goodsParams.put("type", nativeCode);
                                // The loading dialog stays up until taskFinished removes it when a
                                // result or failure comes back.
                                showDialogCustom(DIALOG_LODING);

                                if (isEdit) {
                                    // The lists and the index are rebuilt on each confirm, so a
                                    // second attempt starts from the first new image. Example:
                                    // kept server images 5 and 7 plus two new local ones give
                                    // editImageID ["5", "7"] and two paths in editUpdateList, so
                                    // two uploads run before the publish request.
                                    editUpdateList = new ArrayList<String>();
                                    editImageID = new ArrayList<String>();
                                    editUpdateIndex = 0;
                                    // 编辑 1.分离出添加到editupdatelist里面，2.分离出本地的图片
                                    for (EditImageEntity editImageEntity : mEditAdapter.tempImageEntities) {
                                        if (editImageEntity.getId() < 0) { // 添加的是没有id,本地的id
                                            editUpdateList.add(editImageEntity.getPath());
                                        } else {
                                            editImageID.add(editImageEntity.getId() + "");
                                        }
                                    }
                                    // With no new images, the edit goes straight to the publish
                                    // request using only the kept ids.
                                    if (editUpdateList.size() > 0) {
                                        startEditUpload(); // 开始上传图片
                                    } else {
                                        startSend();
                                    }
                                } else {
                                    // Publish mode uploads every entry of base64Arr before
                                    // sending; when there are none, startSend runs directly.
                                    if (Bimp.base64Arr != null
                                            && Bimp.base64Arr.size() > 0) {
                                        startUpload();
                                    } else {
                                        startSend();
                                    }
                                }
                            }
                        })
                .setPositiveButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create().show();
    }

    /**
     * Request parameters for the publish call, filled in showDialog and completed with imageIds in
     * startSend.
     */
    private HashMap<String, Object> goodsParams = new HashMap<String, Object>();

    // 修改上传
    private void startEditUpload() {
        // Uploads the next locally added edit image. Because editUpdateIndex is post-incremented,
        // it counts the uploads started, and taskFinished compares it with editUpdateList.size()
        // to choose between another upload and the publish request. If Bimp.getBase64 throws, the
        // error is printed and no task starts.
        HashMap<String, Object> uploadParams = new HashMap<String, Object>();
        try {
            uploadParams.put("imgStr", Bimp.getBase64(editUpdateList.get(editUpdateIndex++)));
            uploadParams.put("resourceType", "9");
            DataLoader.getInstance().startTaskForResult(
                    TaskType.TaskOrMethod_UserUploadPhoto, uploadParams, this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 发布上传图片
    private void startUpload() {
        // Sends the base64Arr entry at mUploadIndex, then advances the index. Example with three
        // images: the calls send entries 0, 1 and 2, leaving the index at 3. That equals
        // base64Arr.size(), so taskFinished calls startSend.
        HashMap<String, Object> uploadParams = new HashMap<String, Object>();
        uploadParams.put("imgStr", getPublishPath());
        uploadParams.put("resourceType", "9");
        mUploadIndex++;
        DataLoader.getInstance().startTaskForResult(
                TaskType.TaskOrMethod_UserUploadPhoto, uploadParams, this);
    }

    // 发送发布请求
    private void startSend() {
        // imageIds is added last so that it reflects every id collected by the finished uploads.
        goodsParams.put("imageIds", getImgIds());
        DataLoader.getInstance().startTaskForResult(
                TaskType.TaskOrMethod_SecondHandandLostPublish, goodsParams,
                this);
    }

    // 图片路径
    private String getPublishPath() {
        // Makes sure the id list exists before an upload result adds to it, then returns the
        // base64Arr entry at the current upload index.
        if (mUploadIdList == null) {
            mUploadIdList = new ArrayList<String>();
        }
        return Bimp.base64Arr.get(mUploadIndex);
    }

    // 服务端返回图片ID
    private String getImgIds() {
        String id = "";
        // This returns an empty string when neither list holds an id. Otherwise the ids are joined
        // with commas: edit mode joins editImageID and publish mode joins mUploadIdList.
        if ((editImageID == null || editImageID.size() == 0) && (mUploadIdList == null || mUploadIdList.size() == 0)) {
            return "";
        } else {
            if (isEdit) { // 修改
                for (String sId : editImageID) {
                    id += sId + ",";
                }
            } else { // 发布
                for (String pubId : mUploadIdList) {
                    id += pubId + ",";
                }
            }
            // Drops the trailing comma. Example: ids "12" and "34" build "12,34," and become
            // "12,34".
            if (id.contains(",")) {
                id = id.substring(0, id.length() - 1);
            }
            return id;
        }
    }

    /**
     * Picks the adapter by mode. Edit mode uses GoodsReleaseEditGridViewAdapter filled from the
     * item, and publish mode uses GridAdapter over the Bimp lists, whose update starts decoding
     * any pending paths. It also registers mHandler with EventManager, and message 3 from there
     * carries the viewer's selections back.
     */
    private void initStaticGridView() {
        mStaticGridView = (StaticGridView) this
                .findViewById(R.id.public_gridView);
        if (isEdit) {
            mEditAdapter = new GoodsReleaseEditGridViewAdapter(this);
            mStaticGridView.setAdapter(mEditAdapter);
            InflaterData();
        } else {
            mAdapter = new GridAdapter(this);
            mAdapter.update();
            mStaticGridView.setAdapter(mAdapter);
        }
        mStaticGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (isEdit) {
                    // In edit mode, the cell after the last image opens the picker. Any other cell
                    // opens the viewer on all the image paths, each marked unselected.
                    if (position == mEditAdapter.tempImageEntities.size()) {
                        showImgDialog();
                    } else {
                        ArrayList<Object> publishObj = new ArrayList<Object>();
                        for (EditImageEntity editImageEntity : mEditAdapter.tempImageEntities) {
                            publishObj.add(editImageEntity.getPath());
                        }
                        PhotoViewer pv = new PhotoViewer(GoodsReleaseActivity.this,
                                position);
                        pv.setMixtureObj(publishObj);
                        HashMap<Integer, Boolean> isSelectedMap = new HashMap<Integer, Boolean>();
                        for (int item = 0; item < mEditAdapter.tempImageEntities
                                .size(); item++) {
                            isSelectedMap.put(item, false);
                        }
                        pv.setInvertSelectionMap(isSelectedMap);
                        pv.showPhotoViewer(view);
                    }
                } else {
                    // The publish grid caps at 8 photos. GridAdapter.getCount and getView read
                    // this same value, and onDestroy puts it back to 9.
                    Bimp.imgMaxSize = 8;
                    // A full grid has no add cell, so every position is a photo and opens the
                    // viewer.
                    if (Bimp.bmp.size() == Bimp.imgMaxSize) {
                        HashMap<Integer, Boolean> isSelectedMap = new HashMap<Integer, Boolean>();
                        for (int item = 0; item < Bimp.bmp.size(); item++) {
                            isSelectedMap.put(item, false);
                        }
                        PhotoViewer pv = new PhotoViewer(GoodsReleaseActivity.this,
                                position);
                        pv.setInvertSelectionMap(isSelectedMap);
                        pv.showPhotoViewer(view);
                    } else {
                        // Otherwise the cell at index bmp.size() is the add button and opens the
                        // picker. Example: with 3 photos, position 3 is the add cell and positions
                        // 0 to 2 open the viewer.
                        if (position == Bimp.bmp.size()) {
                            if (position == Bimp.imgMaxSize) {
                                Toast.makeText(
                                        GoodsReleaseActivity.this,
                                        String.format(
                                                getResources().getString(
                                                        R.string.photoalbum_most_pic),
                                                Bimp.imgMaxSize + ""),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                showImgDialog();
                            }
                        } else {
                            HashMap<Integer, Boolean> isSelectedMap = new HashMap<Integer, Boolean>();
                            for (int item = 0; item < Bimp.bmp.size(); item++) {
                                isSelectedMap.put(item, false);
                            }
                            PhotoViewer pv = new PhotoViewer(GoodsReleaseActivity.this,
                                    position);
                            pv.setInvertSelectionMap(isSelectedMap);
                            pv.showPhotoViewer(view);
                        }
                    }
                }
                // Closes the soft keyboard after every cell click, in both modes.
                Utils.removeSoftKeyboard(GoodsReleaseActivity.this);
            }
        });

        EventManager.getInstance().setHandlerListenner(
                mHandler = new Handler() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // msg.obj is cast before the switch, so every message this handler gets
                        // must carry an Object[] or null. For message 3, obj[0] is the selection
                        // map.
                        Object[] obj = (Object[]) msg.obj;
                        switch (msg.what) {
                            case 3:// 选择图片返回
                                try {
                                    if (obj != null) {
                                        Object val = obj[0];
                                        if (val != null && val instanceof HashMap<?, ?>) {
                                            // The map goes from image position to a flag. In
                                            // publish mode, true removes that image and false
                                            // keeps it.
                                            HashMap<Integer, Boolean> isSelectMap = (HashMap<Integer, Boolean>) val;
                                            if (isSelectMap == null
                                                    || isSelectMap.size() == 0) {
                                                return;
                                            }
                                            if (isEdit) { // 编辑
                                                // In edit mode, each entry sets the image's check
                                                // flag to the inverse of its value, and the adapter
                                                // refreshes after each entry.
                                                Set<Map.Entry<Integer, Boolean>> entrys = isSelectMap
                                                        .entrySet();
                                                for (Map.Entry<Integer, Boolean> entry : entrys) {
                                                    int key = entry.getKey();
                                                    boolean value = entry.getValue();
                                                    mEditAdapter.tempImageEntities.get(key).setCheck(!value);
                                                    mEditAdapter.UpdateHandle();
                                                }
                                            } else {
                                                List<Bitmap> tmpBitmaps = new ArrayList<Bitmap>();
                                                List<String> tmpUrls = new ArrayList<String>();
                                                ArrayList<String> mBaseArr = new ArrayList<String>();
                                                // One pass splits the shared lists by the flags.
                                                // Kept entries go into new bitmap, path and
                                                // base64Arr lists at matching positions, and the two
                                                // counters record how many were kept and how many
                                                // removed.
                                                int deleteNum = 0;
                                                int selectNum = 0;
                                                for (int item = 0; item < Bimp.bmp
                                                        .size(); item++) {
                                                    boolean isSelect = isSelectMap
                                                            .get(item);
                                                    if (!isSelect) {
                                                        selectNum++;
                                                        tmpBitmaps
                                                                .add(Bimp.bmp
                                                                        .get(item));
                                                        tmpUrls.add(Bimp.drr
                                                                .get(item));
                                                        mBaseArr.add(Bimp.base64Arr
                                                                .get(item));
                                                    } else {
                                                        deleteNum++;
                                                    }
                                                }
                                                // All removed: the three lists are emptied and
                                                // Bimp.max is reset to 0, so loading has no path
                                                // left to decode. Example: 2 photos both flagged
                                                // give deleteNum 2 and take this branch. An empty
                                                // bmp also lands here, since 0 equals 0.
                                                if (deleteNum == Bimp.bmp.size()) {
                                                    if (Bimp.drr.size() != 0) {
                                                        Bimp.drr.clear();
                                                        Bimp.drr = new ArrayList<String>();
                                                    }
                                                    if (Bimp.bmp.size() != 0) {
                                                        Bimp.bmp.clear();
                                                        Bimp.bmp = new ArrayList<Bitmap>();
                                                    }
                                                    if (Bimp.base64Arr.size() != 0) {
                                                        Bimp.base64Arr.clear();
                                                        Bimp.base64Arr = new ArrayList<String>();
                                                    }
                                                    Bimp.max = 0;
                                                    mAdapter.update();
                                                } else if (selectNum != Bimp.bmp.size()) {
                                                    // Some but not all removed: the kept lists replace
                                                    // the old ones, and Bimp.max is set to their size,
                                                    // which equals the new drr size, so loading sees
                                                    // nothing pending. When nothing is removed,
                                                    // selectNum equals the size and the lists stay as
                                                    // they are.
                                                    Bimp.bmp = tmpBitmaps;
                                                    Bimp.drr = tmpUrls;
                                                    Bimp.base64Arr = mBaseArr;
                                                    Bimp.max = Bimp.bmp.size();
                                                    mAdapter.update();
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any failure while reading the map, such as a position with
                                    // no entry, is printed. The lists stay unchanged because Bimp
                                    // is only assigned after the loop.
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Creates the picker dialog once and reuses it. The first item starts the camera, writing to a
     * file from CacheHandler; the second opens PhotoAlbumActivity; the third closes the dialog.
     * onActivityResult matches the request codes 10011 and 10010.
     */
    private void showImgDialog() {
        if (mPhotoAlbumDialog == null) {
            mPhotoAlbumDialog = new PhotoAlbumDialog(this);
            mPhotoAlbumDialog
                    .setItemSelectListener(new PhotoAlbumDialog.OnItemSelectListener() {

                        @Override
                        public void onItemClick(int widgetId) {
                            switch (widgetId) {
                                case R.id.dialog_item1:
                                    File cameraFile = CacheHandler
                                            .getCameraImgPath(GoodsReleaseActivity.this);
                                    // Kept so that onActivityResult can add this path and loading
                                    // can recognise the camera file.
                                    mCameraPath = cameraFile.getAbsolutePath();
                                    Intent camerIntent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    camerIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(cameraFile));
                                    startActivityForResult(camerIntent, 10011);
                                    break;
                                case R.id.dialog_item2:
                                    Intent intent = new Intent(GoodsReleaseActivity.this,
                                            PhotoAlbumActivity.class);
                                    startActivityForResult(intent, 10010);
                                    break;
                                case R.id.dialog_item3:
                                    mPhotoAlbumDialog.cancel();
                                    break;
                            }
                        }
                    });
        }
        mPhotoAlbumDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything but RESULT_OK is ignored, so a cancelled camera or album leaves the photo lists
        // as they were.
        if (resultCode != RESULT_OK || resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            // Nothing is added here for the album; the adapter is only refreshed, and for
            // GridAdapter the update decodes any paths not yet in bmp.
            case 10010:
                if (isEdit) {
                    mEditAdapter.Update();
                } else {
                    mAdapter.update();
                }
                break;
            case 10011:
                // The camera file path is appended only while fewer than 9 paths are held, and the
                // refresh then decodes it.
                if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
                    Bimp.drr.add(mCameraPath);
                }
                if (isEdit) {
                    mEditAdapter.Update();
                } else {
                    mAdapter.update();
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Bimp lists are static, so they are emptied here and replaced with new lists.
        // Bimp.max and imgMaxSize are reset and FileUtils.deleteDir is called, so the next screen
        // starts with no photos.
        if (Bimp.drr.size() != 0) {
            Bimp.drr.clear();
            Bimp.drr = new ArrayList<String>();
        }
        if (Bimp.bmp.size() != 0) {
            Bimp.bmp.clear();
            Bimp.bmp = new ArrayList<Bitmap>();
        }
        if (Bimp.base64Arr.size() != 0) {
            Bimp.base64Arr.clear();
            Bimp.base64Arr = new ArrayList<String>();
        }
        Bimp.max = 0;
        Bimp.imgMaxSize = 9;
        FileUtils.deleteDir();
    }

    /**
     * Shows the publish-mode photos from Bimp.bmp plus a trailing add cell. Positions 0 to
     * bmp.size() - 1 are photos, and position bmp.size() is the add button unless bmp already
     * holds imgMaxSize bitmaps.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;

        private boolean shape;
        private int screenWidth;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            screenWidth = GoodsReleaseActivity.this.getWindowManager().getDefaultDisplay().getWidth();
        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public void update() {
            loading();
        }

        public int getCount() {
            // Example with imgMaxSize 8: 3 bitmaps give 4 cells, while 8 bitmaps give 8 cells and
            // no add cell.
            if (Bimp.bmp.size() == Bimp.imgMaxSize) {
                return Bimp.bmp.size();
            }
            return (Bimp.bmp.size() + 1);
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public class ViewHolder {
            public ImageView image;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.photoalbumitem_published_grid, parent, false);
                // Cells are square, each a quarter of the screen width less 50 dp. With a 1080 px
                // screen and Utils.dipToPixels giving 150 for 50 dp, each side is (1080 - 150) / 4
                // = 232 px.
                int mWidth = (screenWidth - Utils.dipToPixels(GoodsReleaseActivity.this, 50)) / 4;
                AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(mWidth, mWidth);
                convertView.setLayoutParams(mParams);

                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (Bimp.bmp.size() == Bimp.imgMaxSize) {
                holder.image.setImageBitmap(Bimp.bmp.get(position));
            } else {
                if (position == Bimp.bmp.size()) {
                    // A recycled view may still hold a photo, so the bitmap is cleared before the
                    // add background is set.
                    holder.image.setImageBitmap(null);
                    holder.image.setBackgroundResource(R.drawable.btn_addpicture);
                } else {
                    holder.image.setImageBitmap(Bimp.bmp.get(position));
                }
            }
            return convertView;
        }

        /**
         * This handler is created on the thread that builds the adapter, the UI thread here.
         * Messages from the loading thread therefore run notifyDataSetChanged on the UI thread.
         */
        Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        public void loading() {
            // Decodes pending paths on a new thread that reads and writes the shared Bimp lists
            // directly. It posts message 1 after each bitmap and once more at the end, so the grid
            // refreshes as photos appear. Each call to update starts another such thread.
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        // Bimp.max counts how many drr paths have already been taken: decoded into
                        // bmp, or passed over when they can't be read. The loop decodes the pending
                        // paths one by one and stops when the counts meet.
                        if (Bimp.max == Bimp.drr.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            try {
                                String path = Bimp.drr.get(Bimp.max);
                                // The second argument is true only when the path equals
                                // mCameraPath.
                                Bitmap bitmap = Bimp.revitionImageSize(path,
                                        path.equalsIgnoreCase(mCameraPath) ? true
                                                : false);
                                Bimp.bmp.add(bitmap);
                                // The file name, without folder or extension, names the saved
                                // copy; example: "/dcim/a.jpg" gives "a". A path with no dot makes
                                // substring throw, which lands in the catch below.
                                String newStr = path.substring(
                                        path.lastIndexOf("/") + 1,
                                        path.lastIndexOf("."));
                                FileUtils.saveBitmap(bitmap, "" + newStr);
                                Bimp.max += 1;
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A path that can't be read is passed over, so the loop goes on.
                                Bimp.max += 1;
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Handles the outcome of the upload and publish tasks started here and drives the chain. Each
     * successful upload stores its id and starts either the next upload or, after the last one,
     * the publish request. A successful publish closes the screen.
     */
    @Override
    public void taskFinished(TaskType taskType, Object result,
                             boolean isHistory) {
        // A null result only closes the loading dialog. No message is shown, and the publish
        // progress is reset as on the other failures, so a later confirm starts from the first image.
        if (result == null) {
            removeDialogCustom();
            mUploadIdList.clear();
            mUploadIndex = 0;
            return;
        }
        // Errors close the loading dialog. An upload error offers cancel or retry, and any other
        // error resets the publish progress and shows the error's message.
        if (result instanceof Error) {
            removeDialogCustom();
            if (taskType == TaskType.TaskOrMethod_UserUploadPhoto) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.publish_pic_fail)
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Cancel drops the collected publish ids, so the next
                                        // confirm starts over from the first image.
                                        mUploadIdList.clear();
                                        mUploadIndex = 0;
                                    }
                                })
                        .setPositiveButton(R.string.retry,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Retry steps the index back by one, since it was advanced
                                        // when the failed upload started, and sends the same image
                                        // again. Example: the third image fails with mUploadIndex
                                        // 3, the index goes back to 2, and startUpload resends
                                        // entry 2.
                                        showDialogCustom(1001);
                                        if (isEdit) { // 重传修改的图片
                                            editUpdateIndex--;
                                            startEditUpload();
                                        } else {
                                            mUploadIndex--;
                                            startUpload();
                                        }
                                    }
                                }).show();
            } else {
                mUploadIdList.clear();
                mUploadIndex = 0;
                Toast.makeText(this, ((Error) result).getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            switch (taskType) {
                case TaskOrMethod_UserUploadPhoto:
                    if (result instanceof JSONObject) {
                        JSONObject root = (JSONObject) result;
                        if (root.has("item")) {
                            JSONObject item = root.optJSONObject("item");
                            if (isEdit) {
                                // The returned id joins the kept server ids. Once editUpdateIndex
                                // reaches the number of new paths, every new image has been
                                // uploaded and the publish request goes out.
                                editImageID.add(item.optString("id"));
                                if (editUpdateIndex == editUpdateList.size()) {
                                    startSend();
                                } else {
                                    startEditUpload();
                                }
                                // Returning here keeps edit uploads out of mUploadIdList, which
                                // only the publish path fills.
                                return;
                            }
                            if (mUploadIdList == null) {
                                mUploadIdList = new ArrayList<String>();
                            }
                            // 获取id
                            mUploadIdList.add(item.optString("id"));
                            // mUploadIndex already counts the uploads started, so equality with
                            // base64Arr.size() means this result was for the last image.
                            if (mUploadIndex == Bimp.base64Arr.size()) {
                                startSend();
                            } else {
                                startUpload();
                            }
                        }
                    }
                    break;
                case TaskOrMethod_SecondHandandLostPublish:
                    // The loading dialog closes on any publish result; only a JSONObject counts as
                    // success.
                    removeDialogCustom();
                    if (result instanceof JSONObject) {
                        // Broadcasts DATA_CHANGE_CODE with an empty payload through EventManager
                        // before leaving.
                        EventManager.getInstance().sendMessage(DATA_CHANGE_CODE,
                                "");
                        Utils.removeSoftKeyboard(GoodsReleaseActivity.this);
                        Toast.makeText(
                                GoodsReleaseActivity.this,
                                getResources().getString(
                                        R.string.publish_success),
                                Toast.LENGTH_SHORT).show();
                        // The screen finishes 800 ms later with RESULT_OK for the caller.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }, 800);
                    } else {
                        // A non-JSON result shows the failure toast and keeps the screen open with
                        // the form filled in.
                        Toast.makeText(GoodsReleaseActivity.this,
                                R.string.publish_fail, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
