/*
 * Holds the fixed lookup from a bracketed text code, brackets included, to the drawable resource
 * id drawn in its place. The static block fills the shared map once, when the class is first
 * loaded, with 90 codes mapped in order to smiley_0 through smiley_89.
 * ExpressUtil.buildSpinnableString reads it for each bracketed match to decide whether to draw an
 * image or leave the text.
 */
package com.welsanex.friendcircle.express;

import cn.rennevex.R;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 描述：表情收集处
 */
public class ExpressCollections {
    /**
     * Public and mutable, so any caller can add or replace codes at run time. Lookups are exact
     * string matches, so a key must include both square brackets and match case: "[OK]" finds
     * smiley_89, while "[ok]" finds nothing and stays as text. A second put with the same key
     * replaces the earlier id, since a HashMap keeps one value per key.
     */
    public static Map<String, Integer> expressMap = new HashMap<>();

    static {
        // Entry order follows the resource numbering and the first 90 picker cells built in
        // ExpressUtil.buildExpressData. A code added here but not there can be rendered in text
        // but not picked. A picker code with no entry here is left as plain text by
        // getSpannableString.
        expressMap.put("[微笑]", R.drawable.smiley_0);
        expressMap.put("[撇嘴]", R.drawable.smiley_1);
        expressMap.put("[色]", R.drawable.smiley_2);
        expressMap.put("[发呆]", R.drawable.smiley_3);
        expressMap.put("[得意]", R.drawable.smiley_4);
        expressMap.put("[流泪]", R.drawable.smiley_5);
        expressMap.put("[害羞]", R.drawable.smiley_6);
        expressMap.put("[闭嘴]", R.drawable.smiley_7);
        expressMap.put("[睡]", R.drawable.smiley_8);
        expressMap.put("[大哭]", R.drawable.smiley_9);
        expressMap.put("[尴尬]", R.drawable.smiley_10);
        expressMap.put("[发怒]", R.drawable.smiley_11);
        expressMap.put("[调皮]", R.drawable.smiley_12);
        expressMap.put("[呲牙]", R.drawable.smiley_13);
        expressMap.put("[惊讶]", R.drawable.smiley_14);
        expressMap.put("[难过]", R.drawable.smiley_15);
        expressMap.put("[酷]", R.drawable.smiley_16);
        expressMap.put("[冷汗]", R.drawable.smiley_17);
        expressMap.put("[抓狂]", R.drawable.smiley_18);
        expressMap.put("[吐]", R.drawable.smiley_19);
        expressMap.put("[偷笑]", R.drawable.smiley_20);
        expressMap.put("[愉快]", R.drawable.smiley_21);
        expressMap.put("[白眼]", R.drawable.smiley_22);
        expressMap.put("[傲慢]", R.drawable.smiley_23);
        expressMap.put("[饥饿]", R.drawable.smiley_24);
        expressMap.put("[困]", R.drawable.smiley_25);
        expressMap.put("[惊恐]", R.drawable.smiley_26);
        expressMap.put("[流汗]", R.drawable.smiley_27);
        expressMap.put("[憨笑]", R.drawable.smiley_28);
        expressMap.put("[悠闲]", R.drawable.smiley_29);
        expressMap.put("[奋斗]", R.drawable.smiley_30);
        expressMap.put("[咒骂]", R.drawable.smiley_31);
        expressMap.put("[疑问]", R.drawable.smiley_32);
        expressMap.put("[嘘]", R.drawable.smiley_33);
        expressMap.put("[晕]", R.drawable.smiley_34);
        expressMap.put("[疯了]", R.drawable.smiley_35);
        expressMap.put("[衰]", R.drawable.smiley_36);
        expressMap.put("[骷髅]", R.drawable.smiley_37);
        expressMap.put("[敲打]", R.drawable.smiley_38);
        expressMap.put("[再见]", R.drawable.smiley_39);
        expressMap.put("[擦汗]", R.drawable.smiley_40);
        expressMap.put("[抠鼻]", R.drawable.smiley_41);
        expressMap.put("[鼓掌]", R.drawable.smiley_42);
        expressMap.put("[糗大了]", R.drawable.smiley_43);
        expressMap.put("[坏笑]", R.drawable.smiley_44);
        expressMap.put("[左哼哼]", R.drawable.smiley_45);
        expressMap.put("[右哼哼]", R.drawable.smiley_46);
        expressMap.put("[哈欠]", R.drawable.smiley_47);
        expressMap.put("[鄙视]", R.drawable.smiley_48);
        expressMap.put("[委屈]", R.drawable.smiley_49);
        expressMap.put("[快哭了]", R.drawable.smiley_50);
        expressMap.put("[阴险]", R.drawable.smiley_51);
        expressMap.put("[亲亲]", R.drawable.smiley_52);
        expressMap.put("[吓]", R.drawable.smiley_53);
        expressMap.put("[可怜]", R.drawable.smiley_54);
        expressMap.put("[菜刀]", R.drawable.smiley_55);
        expressMap.put("[西瓜]", R.drawable.smiley_56);
        expressMap.put("[啤酒]", R.drawable.smiley_57);
        expressMap.put("[篮球]", R.drawable.smiley_58);
        expressMap.put("[乒乓]", R.drawable.smiley_59);
        expressMap.put("[咖啡]", R.drawable.smiley_60);
        expressMap.put("[饭]", R.drawable.smiley_61);
        expressMap.put("[猪头]", R.drawable.smiley_62);
        expressMap.put("[玫瑰]", R.drawable.smiley_63);
        expressMap.put("[凋谢]", R.drawable.smiley_64);
        expressMap.put("[嘴唇]", R.drawable.smiley_65);
        expressMap.put("[爱心]", R.drawable.smiley_66);
        expressMap.put("[心碎]", R.drawable.smiley_67);
        expressMap.put("[蛋糕]", R.drawable.smiley_68);
        expressMap.put("[闪电]", R.drawable.smiley_69);
        expressMap.put("[炸弹]", R.drawable.smiley_70);
        expressMap.put("[刀]", R.drawable.smiley_71);
        expressMap.put("[足球]", R.drawable.smiley_72);
        expressMap.put("[瓢虫]", R.drawable.smiley_73);
        expressMap.put("[便便]", R.drawable.smiley_74);
        expressMap.put("[月亮]", R.drawable.smiley_75);
        expressMap.put("[太阳]", R.drawable.smiley_76);
        expressMap.put("[礼物]", R.drawable.smiley_77);
        expressMap.put("[拥抱]", R.drawable.smiley_78);
        expressMap.put("[强]", R.drawable.smiley_79);
        expressMap.put("[弱]", R.drawable.smiley_80);
        expressMap.put("[握手]", R.drawable.smiley_81);
        expressMap.put("[胜利]", R.drawable.smiley_82);
        expressMap.put("[抱拳]", R.drawable.smiley_83);
        expressMap.put("[勾引]", R.drawable.smiley_84);
        expressMap.put("[拳头]", R.drawable.smiley_85);
        expressMap.put("[差劲]", R.drawable.smiley_86);
        expressMap.put("[爱你]", R.drawable.smiley_87);
        // The two ASCII codes are looked up case-sensitively, so only the upper-case form becomes
        // an image.
        expressMap.put("[NO]", R.drawable.smiley_88);
        // smiley_89 is the highest index in the map. Page four of the picker continues past it
        // with Unicode entries that have no bracketed code and no entry here.
        expressMap.put("[OK]", R.drawable.smiley_89);
    }
}
