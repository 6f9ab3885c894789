/*
 * Holds two static lookup tables that map Chinese display names to Android drawable resource ids:
 * one for shopping platform names and one for countries and regions. The static initializer fills
 * both maps once, when the class is first loaded, so any caller sees them fully populated before
 * its first read. Callers get an icon by passing the exact name string to get. There are no
 * methods, and the maps are public and mutable, so anything later written into them is visible to
 * every reader.
 */
package com.garrofen.acscan.util;

import com.garrofen.acscan.R;

import java.util.HashMap;

/**
 * Used only through its static fields; it has no instance state, so creating an object of it adds
 * nothing.
 */
public class Country {
    /**
     * Maps a country or region name to its flag drawable id. A key must match character for
     * character: get returns null for an absent name, and assigning that null to an int unboxes it
     * and throws NullPointerException, so callers have to check for null before using the result.
     */
    public static HashMap<String, Integer> list = new HashMap<String, Integer>();
    /**
     * Maps a shopping platform name to its logo drawable id. It is filled and read the same way as
     * list, and an unknown platform name gives null.
     */
    public static HashMap<String, Integer> platforms = new HashMap<String, Integer>();
    
    static {
        // The runtime runs this block once, on first use of the class, and class initialization
        // finishes before another thread can read either map; writes made to the maps after that
        // carry no such guarantee.
        platforms.put("淘宝", R.drawable.taobao);
        platforms.put("阿里巴巴", R.drawable.albb);
        platforms.put("京东", R.drawable.jd);
        platforms.put("聚美", R.drawable.jm);
        platforms.put("考拉", R.drawable.kl);
        platforms.put("苏宁", R.drawable.sn);
        platforms.put("天猫", R.drawable.tm);
        platforms.put("唯品会", R.drawable.wph);
        platforms.put("一号店", R.drawable.yhd);
        
        // Entries are written in pinyin order of the name, but HashMap keeps no order, so
        // iterating list yields them in hash order; code that shows the names in order has to sort
        // the keys itself.
        list.put("阿尔巴尼亚", R.drawable.arbjy);
        list.put("阿拉伯联合酋长国", R.drawable.alblhqz);
        list.put("阿曼", R.drawable.am);
        list.put("阿塞拜疆", R.drawable.asbj);
        list.put("埃及", R.drawable.aj);
        list.put("埃塞俄比亚", R.drawable.aseby);
        list.put("爱尔兰", R.drawable.ael);
        list.put("爱沙尼亚", R.drawable.asny);
        list.put("安道尔共和国", R.drawable.adeghg);
        list.put("安哥拉", R.drawable.agl);
        list.put("安圭拉岛", R.drawable.agld);
        list.put("安提瓜和巴布达", R.drawable.atghbbd);
        list.put("奥地利", R.drawable.adl);
        list.put("澳大利亚", R.drawable.adly);
        list.put("澳门", R.drawable.zgam);
        list.put("巴巴多斯", R.drawable.bbds);
        list.put("巴布亚纽几内亚", R.drawable.bbynjny);
        list.put("巴哈马", R.drawable.bhm);
        list.put("巴基斯坦", R.drawable.bjst);
        list.put("巴拉圭", R.drawable.blg);
        list.put("巴勒斯坦", R.drawable.blst);
        list.put("巴林", R.drawable.bl);
        list.put("巴拿马", R.drawable.bmn);
        list.put("巴西", R.drawable.bx);
        list.put("白俄罗斯", R.drawable.bels);
        list.put("百慕大群岛", R.drawable.bmdqd);
        list.put("保加利亚", R.drawable.bjly);
        list.put("贝宁", R.drawable.bn);
        list.put("比利时", R.drawable.bls);
        list.put("冰岛", R.drawable.bd);
        list.put("波多黎各", R.drawable.bdlg);
        list.put("波兰", R.drawable.blan);
        list.put("玻利维亚", R.drawable.blwy);
        list.put("伯利兹", R.drawable.blc);
        list.put("博茨瓦纳", R.drawable.bcwn);
        list.put("博内尔岛", R.drawable.bned);
        list.put("不丹", R.drawable.bdan);
        list.put("不列颠哥伦比亚", R.drawable.bldelby);
        list.put("布基纳法索", R.drawable.bjnfs);
        list.put("布隆迪", R.drawable.bld);
        list.put("朝鲜", R.drawable.cx);
        list.put("丹麦", R.drawable.dm);
        list.put("德国", R.drawable.dg);
        list.put("东帝汶民主共和国", R.drawable.ddwmzghg);
        list.put("多哥", R.drawable.dge);
        list.put("多米尼加共和国", R.drawable.dmnjghg);
        list.put("俄罗斯", R.drawable.els);
        list.put("厄瓜多尔", R.drawable.egdr);
        list.put("法国", R.drawable.fg);
        list.put("法属波利尼西亚", R.drawable.fsblnxy);
        list.put("梵蒂冈市", R.drawable.fdgs);
        list.put("菲律宾", R.drawable.flb);
        list.put("斐济", R.drawable.fj);
        list.put("芬兰", R.drawable.fl);
        list.put("冈比亚", R.drawable.gby);
        list.put("刚果", R.drawable.gg);
        list.put("哥伦比亚", R.drawable.glby);
        list.put("哥斯达黎加", R.drawable.gsdlj);
        list.put("格林纳达", R.drawable.glnd);
        list.put("格鲁吉亚", R.drawable.grjy);
        list.put("根西岛", R.drawable.gxd);
        list.put("古巴", R.drawable.gb);
        list.put("关岛", R.drawable.gd);
        list.put("圭亚那", R.drawable.gyn);
        list.put("哈萨克斯坦", R.drawable.hakst);
        list.put("海地", R.drawable.hd);
        list.put("韩国", R.drawable.hg);
        list.put("荷兰", R.drawable.hl);
        list.put("黑山", R.drawable.hs);
        list.put("洪都拉斯", R.drawable.hdls);
        list.put("吉布提", R.drawable.jbt);
        list.put("吉尔吉斯坦", R.drawable.jejst);
        list.put("几内亚", R.drawable.jny);
        list.put("加拿大", R.drawable.jnd);
        list.put("加纳", R.drawable.jn);
        list.put("加蓬", R.drawable.jp);
        list.put("柬埔寨", R.drawable.jpz);
        list.put("捷克", R.drawable.jk);
        list.put("津巴布韦", R.drawable.jbbw);
        list.put("喀麦隆", R.drawable.kml);
        list.put("卡塔尔", R.drawable.kte);
        list.put("开曼群岛", R.drawable.kmqd);
        list.put("科摩罗", R.drawable.kmluo);
        list.put("科索沃", R.drawable.ksw);
        list.put("科威特", R.drawable.kwt);
        list.put("肯尼亚", R.drawable.kny);
        list.put("库克群岛", R.drawable.kkqd);
        list.put("拉脱维亚", R.drawable.ltwy);
        list.put("莱索托", R.drawable.lst);
        list.put("老挝", R.drawable.lz);
        list.put("黎巴嫩", R.drawable.lbn);
        list.put("立陶宛", R.drawable.ltw);
        list.put("利比里亚", R.drawable.lbgy);
        list.put("利比亚", R.drawable.lby);
        list.put("列支敦士登", R.drawable.lzgsd);
        list.put("卢森堡", R.drawable.lsb);
        list.put("卢旺达", R.drawable.lwd);
        list.put("罗马尼亚", R.drawable.lmny);
        list.put("马达加斯加", R.drawable.mdjsj);
        list.put("马尔代夫", R.drawable.mrdf);
        list.put("马耳他", R.drawable.mqt);
        list.put("马拉维", R.drawable.mlw);
        list.put("马来西亚", R.drawable.mlxy);
        list.put("马里", R.drawable.ml);
        list.put("马提尼克", R.drawable.mtnk);
        list.put("毛里求斯", R.drawable.mlqs);
        list.put("美国", R.drawable.mg);
        list.put("蒙古", R.drawable.mgu);
        list.put("蒙特塞拉特岛", R.drawable.mtsltd);
        list.put("孟加拉国", R.drawable.mjlg);
        list.put("秘鲁", R.drawable.mr);
        list.put("缅甸", R.drawable.md);
        list.put("摩尔多瓦", R.drawable.mrdw);
        list.put("摩洛哥", R.drawable.mlg);
        list.put("摩纳哥", R.drawable.mng);
        list.put("莫桑比克", R.drawable.msbk);
        list.put("墨西哥", R.drawable.mxg);
        list.put("纳米比亚", R.drawable.nmby);
        list.put("南非", R.drawable.nf);
        list.put("瑙鲁", R.drawable.nr);
        list.put("尼泊尔", R.drawable.nbr);
        list.put("尼加拉瓜", R.drawable.njlg);
        list.put("尼日尔", R.drawable.nrr);
        list.put("尼日利亚", R.drawable.nrly);
        list.put("挪威", R.drawable.nw);
        list.put("日本", R.drawable.rb);
        list.put("瑞典", R.drawable.rd);
        list.put("瑞士", R.drawable.rs);
        list.put("萨尔瓦多", R.drawable.sewd);
        list.put("塞拉利昂", R.drawable.slla);
        list.put("塞内加尔", R.drawable.snje);
        list.put("塞浦路斯", R.drawable.spls);
        list.put("塞舌尔", R.drawable.sse);
        list.put("沙特阿拉伯", R.drawable.stalb);
        list.put("圣多美和普林西比", R.drawable.sdmhplxb);
        list.put("圣卢西亚", R.drawable.slxy);
        list.put("圣马力诺", R.drawable.smln);
        list.put("圣文森特岛", R.drawable.swktd);
        list.put("斯里兰卡", R.drawable.sllk);
        list.put("斯洛伐克", R.drawable.slfk);
        list.put("斯洛文尼亚", R.drawable.slwny);
        list.put("斯威士兰", R.drawable.swtl);
        list.put("苏丹", R.drawable.sd);
        // Entries for areas within a country, such as 苏格兰 and 夏威夷, sit in the same map as
        // countries, so a lookup cannot tell a country from a region.
        list.put("苏格兰", R.drawable.sgl);
        list.put("苏里南", R.drawable.sln);
        list.put("所罗门群岛", R.drawable.slmqd);
        list.put("索马里", R.drawable.sml);
        list.put("塔吉克斯坦", R.drawable.tjkst);
        list.put("台湾省", R.drawable.tws);
        list.put("泰国", R.drawable.tg);
        list.put("坦桑尼亚", R.drawable.tsny);
        list.put("汤加", R.drawable.tj);
        list.put("特立尼达和多巴哥", R.drawable.tlndhdbg);
        list.put("突尼斯", R.drawable.tns);
        list.put("土耳其", R.drawable.teq);
        list.put("土库曼斯坦", R.drawable.tkmst);
        list.put("委内瑞拉", R.drawable.wnrl);
        list.put("文莱", R.drawable.wl);
        list.put("乌干达", R.drawable.wgd);
        list.put("乌克兰", R.drawable.wkl);
        list.put("乌拉圭", R.drawable.wlg);
        list.put("乌兹别克斯坦", R.drawable.wcbkst);
        list.put("西班牙", R.drawable.xby);
        list.put("西撒哈拉", R.drawable.xshl);
        list.put("希腊", R.drawable.xl);
        list.put("夏威夷", R.drawable.xwy);
        // The key is the full form 香港特别行政区, so a lookup with the short form 香港 returns null; 台湾省
        // works the same way, and 台湾 alone finds nothing.
        list.put("香港特别行政区", R.drawable.xgtbxzq);
        list.put("新加坡", R.drawable.xjp);
        list.put("新西兰", R.drawable.xxl);
        list.put("匈牙利", R.drawable.xyl);
        list.put("叙利亚", R.drawable.xly);
        list.put("牙买加", R.drawable.ymj);
        list.put("亚美尼亚", R.drawable.ymny);
        list.put("也门", R.drawable.ym);
        list.put("伊拉克", R.drawable.ylk);
        list.put("伊朗", R.drawable.yl);
        list.put("以色列", R.drawable.ysl);
        list.put("意大利", R.drawable.ydl);
        list.put("印度", R.drawable.yd);
        list.put("印度尼西亚", R.drawable.ydnxy);
        // 英格兰 and 英国 are separate keys with their own drawables, so a caller passing either name
        // gets only its own entry, and neither falls back to the other.
        list.put("英格兰", R.drawable.ygl);
        list.put("英国", R.drawable.yg);
        list.put("英属维尔京群岛", R.drawable.yswejqd);
        list.put("英属印度洋领地", R.drawable.ysydyld);
        list.put("赞比亚", R.drawable.zby);
        list.put("泽西", R.drawable.zx);
        list.put("乍得", R.drawable.zd);
        list.put("直布罗陀", R.drawable.zblt);
        list.put("智利", R.drawable.zl);
        list.put("中非共和国", R.drawable.zfghg);
        // This is the last entry. Any name not put in this block, including a drawable added to
        // the resources without a matching put here, has no mapping and returns null.
        list.put("中国", R.drawable.zg);
    }
}
