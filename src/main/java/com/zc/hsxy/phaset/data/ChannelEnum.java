package com.zc.hsxy.phaset.data;

/** Channel (bottom tab) codes channel_1..channel_5, as mapped by Definds. */
public enum ChannelEnum {
	ChannelType_1, ChannelType_2, ChannelType_3, ChannelType_4, ChannelType_5, ChannelType_UnKnown
}
