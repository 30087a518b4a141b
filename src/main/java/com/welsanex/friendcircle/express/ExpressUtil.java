/*
 * Turns bracketed text codes into inline image spans and builds the paged data for the emoji
 * pickers. getSpannableString finds every bracketed run in a string. buildSpinnableString looks
 * each run up in ExpressCollections.expressMap, draws known codes as a scaled bitmap through an
 * ImageSpan and leaves unknown ones as text. buildExpressData, called by both picker layouts,
 * returns a fresh list of four pages of 27 entries each, every page ending in a delete entry; its
 * bracketed codes are the map's 90 keys in the same order.
 */
package com.welsanex.friendcircle.express;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import cn.rennevex.R;

import com.welsanex.friendcircle.bean.Emoji;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 描述：表情附件代码转换为图片工具类
 */
public class ExpressUtil {

    /**
     * 将字符串转换为表情字符串
     *
     * @param context 上下文
     * @param str     接收到的表情附件代码
     * @return 最终显示表情文字到 TexeView
     */
    public static SpannableString getSpannableString(Context context, String str) {
        // The result keeps the input text unchanged and only adds spans over it, so its length
        // equals str's length. Input with no bracketed run comes back with no spans.
        SpannableString spannableString = new SpannableString(str);
        // Matches '[' then one or more characters other than ']' then ']', so "[]" never matches.
        // A '[' inside the run is allowed, so in "[a[OK]" the single match is the whole "[a[OK]";
        // that key is not in the map, so "[OK]" there stays as text.
        String regex = "\\[[^\\]]+\\]";
        // The pattern contains no letters, so the CASE_INSENSITIVE flag does not change which runs
        // match; case still matters in the later map lookup.
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(spannableString);
        // The spans are set on spannableString in place, so the helper's return value is not
        // needed here.
        buildSpinnableString(context, spannableString, matcher);

        return spannableString;
    }

    /**
     * For each match that is a map key, sets an ImageSpan over exactly the code's characters. The
     * recursive call receives the same matcher, so it resumes after the current match and consumes
     * every later one. When it returns, the outer find() gives false and the loop ends. Each match
     * is therefore visited once, and call depth grows by one for each known code that does not end
     * the string.
     */
    private static SpannableString buildSpinnableString(Context context, SpannableString spannableString, Matcher matcher) {
        while (matcher.find()) {

            // The key includes the brackets, which matches the key format of expressMap.
            String key = matcher.group();
            Integer imgRes = ExpressCollections.expressMap.get(key);

            // An unknown code such as "[xyz]" gets no span and stays as typed; the loop moves on
            // to the next match.
            if (imgRes != null) {//如果找到,则替换为图片
                // A new bitmap is decoded and scaled for every match, so a text holding the same
                // known code five times decodes it five times.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgRes);
                // Target edge in pixels for 15 density-independent pixels, truncated by the int
                // cast. Density 2.0 gives 30, and density 1.5 gives 22 rather than 22.5.
                int size = (int) (context.getResources().getDisplayMetrics().density * 15);
                // Forces a square image whatever the drawable's own aspect ratio; the true flag
                // turns on filtering while scaling.
                Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, size, size, true);
                ImageSpan span = new ImageSpan(context, bitmap2);
                //设置span效果区域
                int enddot = matcher.start() + key.length();
                // The end index is exclusive. In "a[OK]b" the match starts at 1 and the key has 4
                // chars, so enddot is 5 and the span covers indices 1 to 4, exactly "[OK]".
                spannableString.setSpan(span, matcher.start(), enddot, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // Skipped when the code ends the string: for "a[OK]", length and enddot are both
                // 5, so no later match can remain.
                if (enddot < spannableString.length()) { // 如果整个字符串还未验证完，则继续。。
                    buildSpinnableString(context, spannableString, matcher);
                }
            }

        }
        return spannableString;
    }

    /**
     * 构造分页表情数据，每页末尾为删除键
     *
     * @return 按页分组的表情列表
     */
    public static List<List<Emoji>> buildExpressData() {
        // Built fresh on each call, so each picker gets its own lists. The outer list holds the
        // pages in order one to four.
        List<List<Emoji>> data = new ArrayList<>();
        //第一页
        List<Emoji> list1 = new ArrayList<>();
        // Page one holds smiley_0 to smiley_25, 26 codes, and is followed by a delete entry to
        // make 27 cells.
        Emoji iBean11 = new Emoji("[微笑]", R.drawable.smiley_0);
        Emoji iBean12 = new Emoji("[撇嘴]", R.drawable.smiley_1);
        Emoji iBean13 = new Emoji("[色]", R.drawable.smiley_2);
        Emoji iBean14 = new Emoji("[发呆]", R.drawable.smiley_3);
        Emoji iBean15 = new Emoji("[得意]", R.drawable.smiley_4);
        Emoji iBean16 = new Emoji("[流泪]", R.drawable.smiley_5);
        Emoji iBean17 = new Emoji("[害羞]", R.drawable.smiley_6);
        Emoji iBean18 = new Emoji("[闭嘴]", R.drawable.smiley_7);
        Emoji iBean19 = new Emoji("[睡]", R.drawable.smiley_8);
        Emoji iBean110 = new Emoji("[大哭]", R.drawable.smiley_9);
        Emoji iBean111 = new Emoji("[尴尬]", R.drawable.smiley_10);
        Emoji iBean112 = new Emoji("[发怒]", R.drawable.smiley_11);
        Emoji iBean113 = new Emoji("[调皮]", R.drawable.smiley_12);
        Emoji iBean114 = new Emoji("[呲牙]", R.drawable.smiley_13);
        Emoji iBean115 = new Emoji("[惊讶]", R.drawable.smiley_14);
        Emoji iBean116 = new Emoji("[难过]", R.drawable.smiley_15);
        Emoji iBean117 = new Emoji("[酷]", R.drawable.smiley_16);
        Emoji iBean118 = new Emoji("[冷汗]", R.drawable.smiley_17);
        Emoji iBean119 = new Emoji("[抓狂]", R.drawable.smiley_18);
        Emoji iBean120 = new Emoji("[吐]", R.drawable.smiley_19);
        Emoji iBean121 = new Emoji("[偷笑]", R.drawable.smiley_20);
        Emoji iBean122 = new Emoji("[愉快]", R.drawable.smiley_21);
        Emoji iBean123 = new Emoji("[白眼]", R.drawable.smiley_22);
        Emoji iBean124 = new Emoji("[傲慢]", R.drawable.smiley_23);
        Emoji iBean125 = new Emoji("[饥饿]", R.drawable.smiley_24);
        Emoji iBean126 = new Emoji("[困]", R.drawable.smiley_25);
        // The delete entry's code has no brackets and no map entry. It is added last on every
        // page, at index 26.
        Emoji iBean127 = new Emoji("删除", R.drawable.express_delete);

        //第二页
        List<Emoji> list2 = new ArrayList<>();
        // Page two continues the numbering with smiley_26 through smiley_51, again 26 codes plus
        // delete.
        Emoji iBean21 = new Emoji("[惊恐]", R.drawable.smiley_26);
        Emoji iBean22 = new Emoji("[流汗]", R.drawable.smiley_27);
        Emoji iBean23 = new Emoji("[憨笑]", R.drawable.smiley_28);
        Emoji iBean24 = new Emoji("[悠闲]", R.drawable.smiley_29);
        Emoji iBean25 = new Emoji("[奋斗]", R.drawable.smiley_30);
        Emoji iBean26 = new Emoji("[咒骂]", R.drawable.smiley_31);
        Emoji iBean27 = new Emoji("[疑问]", R.drawable.smiley_32);
        Emoji iBean28 = new Emoji("[嘘]", R.drawable.smiley_33);
        Emoji iBean29 = new Emoji("[晕]", R.drawable.smiley_34);
        Emoji iBean210 = new Emoji("[疯了]", R.drawable.smiley_35);
        Emoji iBean211 = new Emoji("[衰]", R.drawable.smiley_36);
        Emoji iBean212 = new Emoji("[骷髅]", R.drawable.smiley_37);
        Emoji iBean213 = new Emoji("[敲打]", R.drawable.smiley_38);
        Emoji iBean214 = new Emoji("[再见]", R.drawable.smiley_39);
        Emoji iBean215 = new Emoji("[擦汗]", R.drawable.smiley_40);
        Emoji iBean216 = new Emoji("[抠鼻]", R.drawable.smiley_41);
        Emoji iBean217 = new Emoji("[鼓掌]", R.drawable.smiley_42);
        Emoji iBean218 = new Emoji("[糗大了]", R.drawable.smiley_43);
        Emoji iBean219 = new Emoji("[坏笑]", R.drawable.smiley_44);
        Emoji iBean220 = new Emoji("[左哼哼]", R.drawable.smiley_45);
        Emoji iBean221 = new Emoji("[右哼哼]", R.drawable.smiley_46);
        Emoji iBean222 = new Emoji("[哈欠]", R.drawable.smiley_47);
        Emoji iBean223 = new Emoji("[鄙视]", R.drawable.smiley_48);
        Emoji iBean224 = new Emoji("[委屈]", R.drawable.smiley_49);
        Emoji iBean225 = new Emoji("[快哭了]", R.drawable.smiley_50);
        Emoji iBean226 = new Emoji("[阴险]", R.drawable.smiley_51);
        Emoji iBean227 = new Emoji("删除", R.drawable.express_delete);

        //第三页
        List<Emoji> list3 = new ArrayList<>();
        // Page three holds smiley_52 through smiley_77.
        Emoji iBean31 = new Emoji("[亲亲]", R.drawable.smiley_52);
        Emoji iBean32 = new Emoji("[吓]", R.drawable.smiley_53);
        Emoji iBean33 = new Emoji("[可怜]", R.drawable.smiley_54);
        Emoji iBean34 = new Emoji("[菜刀]", R.drawable.smiley_55);
        Emoji iBean35 = new Emoji("[西瓜]", R.drawable.smiley_56);
        Emoji iBean36 = new Emoji("[啤酒]", R.drawable.smiley_57);
        Emoji iBean37 = new Emoji("[篮球]", R.drawable.smiley_58);
        Emoji iBean38 = new Emoji("[乒乓]", R.drawable.smiley_59);
        Emoji iBean39 = new Emoji("[咖啡]", R.drawable.smiley_60);
        Emoji iBean310 = new Emoji("[饭]", R.drawable.smiley_61);
        Emoji iBean311 = new Emoji("[猪头]", R.drawable.smiley_62);
        Emoji iBean312 = new Emoji("[玫瑰]", R.drawable.smiley_63);
        Emoji iBean313 = new Emoji("[凋谢]", R.drawable.smiley_64);
        Emoji iBean314 = new Emoji("[嘴唇]", R.drawable.smiley_65);
        Emoji iBean315 = new Emoji("[爱心]", R.drawable.smiley_66);
        Emoji iBean316 = new Emoji("[心碎]", R.drawable.smiley_67);
        Emoji iBean317 = new Emoji("[蛋糕]", R.drawable.smiley_68);
        Emoji iBean318 = new Emoji("[闪电]", R.drawable.smiley_69);
        Emoji iBean319 = new Emoji("[炸弹]", R.drawable.smiley_70);
        Emoji iBean320 = new Emoji("[刀]", R.drawable.smiley_71);
        Emoji iBean321 = new Emoji("[足球]", R.drawable.smiley_72);
        Emoji iBean322 = new Emoji("[瓢虫]", R.drawable.smiley_73);
        Emoji iBean323 = new Emoji("[便便]", R.drawable.smiley_74);
        Emoji iBean324 = new Emoji("[月亮]", R.drawable.smiley_75);
        Emoji iBean325 = new Emoji("[太阳]", R.drawable.smiley_76);
        Emoji iBean326 = new Emoji("[礼物]", R.drawable.smiley_77);
        Emoji iBean327 = new Emoji("删除", R.drawable.express_delete);

        //第四页
        List<Emoji> list4 = new ArrayList<>();
        // Page four has only 12 bracketed codes, smiley_78 to smiley_89. It is padded with 14
        // Unicode entries to keep the 27-cell page size.
        Emoji iBean41 = new Emoji("[拥抱]", R.drawable.smiley_78);
        Emoji iBean42 = new Emoji("[强]", R.drawable.smiley_79);
        Emoji iBean43 = new Emoji("[弱]", R.drawable.smiley_80);
        Emoji iBean44 = new Emoji("[握手]", R.drawable.smiley_81);
        Emoji iBean45 = new Emoji("[胜利]", R.drawable.smiley_82);
        Emoji iBean46 = new Emoji("[抱拳]", R.drawable.smiley_83);
        Emoji iBean47 = new Emoji("[勾引]", R.drawable.smiley_84);
        Emoji iBean48 = new Emoji("[拳头]", R.drawable.smiley_85);
        Emoji iBean49 = new Emoji("[差劲]", R.drawable.smiley_86);
        Emoji iBean410 = new Emoji("[爱你]", R.drawable.smiley_87);
        Emoji iBean411 = new Emoji("[NO]", R.drawable.smiley_88);
        Emoji iBean412 = new Emoji("[OK]", R.drawable.smiley_89);
        // Each of these codes is a UTF-16 surrogate pair, one code point but two Java chars long.
        // They contain no brackets, so getSpannableString never matches them and the map has no
        // entry for them.
        Emoji iBean413 = new Emoji("\uD83D\uDE37", R.drawable.emoji_1f637);
        Emoji iBean414 = new Emoji("\uD83D\uDE04", R.drawable.emoji_1f604);
        Emoji iBean415 = new Emoji("\uD83D\uDE02", R.drawable.emoji_1f602);

        Emoji iBean416 = new Emoji("\uD83D\uDE1D", R.drawable.emoji_1f61d);
        Emoji iBean417 = new Emoji("\uD83D\uDE35", R.drawable.emoji_1f635);
        Emoji iBean418 = new Emoji("\uD83D\uDE33", R.drawable.emoji_1f633);


        Emoji iBean419 = new Emoji("\uD83D\uDE31", R.drawable.emoji_1f631);
        Emoji iBean420 = new Emoji("\uD83D\uDE14", R.drawable.emoji_1f614);
        Emoji iBean421 = new Emoji("\uD83D\uDE09", R.drawable.emoji_1f609);


        Emoji iBean422 = new Emoji("\uD83D\uDE0C", R.drawable.emoji_1f60c);
        Emoji iBean423 = new Emoji("\uD83D\uDE12", R.drawable.emoji_1f612);
        Emoji iBean424 = new Emoji("\uD83D\uDE08", R.drawable.emoji_1f608);


        Emoji iBean425 = new Emoji("\uD83D\uDC7B", R.drawable.emoji_1f47b);
        Emoji iBean426 = new Emoji("\uD83D\uDE4F", R.drawable.emoji_1f64f);
        Emoji iBean427 = new Emoji("删除", R.drawable.express_delete);

        // Cells are added in declaration order, so list index follows the order the beans were
        // built. Construction and adding are separate steps, so a new bean must be both built and
        // added to appear.
        list1.add(iBean11);
        list1.add(iBean12);
        list1.add(iBean13);
        list1.add(iBean14);
        list1.add(iBean15);
        list1.add(iBean16);
        list1.add(iBean17);
        list1.add(iBean18);
        list1.add(iBean19);
        list1.add(iBean110);
        list1.add(iBean111);
        list1.add(iBean112);
        list1.add(iBean113);
        list1.add(iBean114);
        list1.add(iBean115);
        list1.add(iBean116);
        list1.add(iBean117);
        list1.add(iBean118);
        list1.add(iBean119);
        list1.add(iBean120);
        list1.add(iBean121);
        list1.add(iBean122);
        list1.add(iBean123);
        list1.add(iBean124);
        list1.add(iBean125);
        list1.add(iBean126);
        list1.add(iBean127);

        list2.add(iBean21);
        list2.add(iBean22);
        list2.add(iBean23);
        list2.add(iBean24);
        list2.add(iBean25);
        list2.add(iBean26);
        list2.add(iBean27);
        list2.add(iBean28);
        list2.add(iBean29);
        list2.add(iBean210);
        list2.add(iBean211);
        list2.add(iBean212);
        list2.add(iBean213);
        list2.add(iBean214);
        list2.add(iBean215);
        list2.add(iBean216);
        list2.add(iBean217);
        list2.add(iBean218);
        list2.add(iBean219);
        list2.add(iBean220);
        list2.add(iBean221);
        list2.add(iBean222);
        list2.add(iBean223);
        list2.add(iBean224);
        list2.add(iBean225);
        list2.add(iBean226);
        list2.add(iBean227);

        list3.add(iBean31);
        list3.add(iBean32);
        list3.add(iBean33);
        list3.add(iBean34);
        list3.add(iBean35);
        list3.add(iBean36);
        list3.add(iBean37);
        list3.add(iBean38);
        list3.add(iBean39);
        list3.add(iBean310);
        list3.add(iBean311);
        list3.add(iBean312);
        list3.add(iBean313);
        list3.add(iBean314);
        list3.add(iBean315);
        list3.add(iBean316);
        list3.add(iBean317);
        list3.add(iBean318);
        list3.add(iBean319);
        list3.add(iBean320);
        list3.add(iBean321);
        list3.add(iBean322);
        list3.add(iBean323);
        list3.add(iBean324);
        list3.add(iBean325);
        list3.add(iBean326);
        list3.add(iBean327);

        list4.add(iBean41);
        list4.add(iBean42);
        list4.add(iBean43);
        list4.add(iBean44);
        list4.add(iBean45);
        list4.add(iBean46);
        list4.add(iBean47);
        list4.add(iBean48);
        list4.add(iBean49);
        list4.add(iBean410);
        list4.add(iBean411);
        list4.add(iBean412);

        list4.add(iBean413);
        list4.add(iBean414);
        list4.add(iBean415);

        list4.add(iBean416);
        list4.add(iBean417);
        list4.add(iBean418);

        list4.add(iBean419);
        list4.add(iBean420);
        list4.add(iBean421);

        list4.add(iBean422);
        list4.add(iBean423);
        list4.add(iBean424);

        list4.add(iBean425);
        list4.add(iBean426);
        list4.add(iBean427);

        // The pages reach ExpressPagerAdapter in this order.
        data.add(list1);
        data.add(list2);
        data.add(list3);
        data.add(list4);
        return data;
    }

}
