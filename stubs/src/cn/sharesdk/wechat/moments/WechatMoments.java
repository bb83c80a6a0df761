// Stand-in for ShareSDK's WeChat Moments platform (cn.sharesdk.wechat.moments): only its name,
// which callers hand to OnekeyShare.setPlatform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
