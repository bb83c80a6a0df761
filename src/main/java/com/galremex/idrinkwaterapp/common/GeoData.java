/*
 * Holds two fixed lookup tables of Chinese place names, both filled once per instance by the
 * constructor. One table maps each province-level name to a list of city names, and the other maps
 * a city name to a nine-digit code stored as a string. The only link between the tables is the
 * name strings: a name taken from a province's list can be used as a key into the city table. Both
 * maps are returned live by their getters. Any change a caller makes to a returned map or list is
 * seen by every later reader of the same instance.
 */
package com.galremex.idrinkwaterapp.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no static state, so each new GeoData rebuilds both maps from scratch with roughly four
 * hundred put calls. Reusing one instance avoids repeating that work.
 */
public class GeoData {
    /**
     * Maps a province-level name to its city names. It is initialized at the declaration, which
     * runs before the constructor body, so the puts in the constructor never hit a null map. It is
     * declared with the raw ArrayList type, so elements come back as Object and callers must cast
     * them to String. Because it is a HashMap, iterating its keys does not follow the order of the
     * put calls.
     */
    private Map<String, ArrayList> provinces = new HashMap<>();

    /**
     * Returns the live map, not a copy. A caller that puts or removes entries changes what every
     * later caller of this instance sees. Looking up a name that was never added returns null
     * rather than throwing; for example, getCities().get("黑龙江") is null because that string is
     * only a province key.
     */
    public Map<String, String> getCities() {
        return cities;
    }

    /**
     * Maps a city name to a code string. Unlike provinces, it has no initializer and is assigned
     * only in the constructor. That constructor is the only one, so the field is non-null on any
     * constructed instance. Codes are kept as String, so they remain text and are never parsed
     * into numbers here.
     */
    private Map<String, String> cities;

    /**
     * Behaves like getCities: the map is live, and so are the lists inside it. Each value is a
     * java.util.ArrayList built from the fixed-size list that Arrays.asList returns, so calling
     * add or remove on a returned list works and alters the stored table.
     */
    public Map<String, ArrayList> getProvinces() {
        return this.provinces;
    }

    /**
     * Fills provinces first, then creates and fills cities. The two steps do not depend on each
     * other; what matters is that cities is assigned before getCities can be called, and finishing
     * construction guarantees that. Calling put twice with the same key keeps only the later
     * value, so adding a name that already exists silently replaces its entry instead of creating
     * a duplicate.
     */
    public GeoData() {
        // This entry's list holds only its own name, so the same string is a key in both tables.
        // getProvinces().get("北京") yields a one-element list, and that element also works as a key
        // for getCities().
        this.provinces.put("北京", new ArrayList<String>(Arrays.asList("北京")));
        this.provinces.put("上海", new ArrayList<String>(Arrays.asList("上海")));
        this.provinces.put("天津", new ArrayList<String>(Arrays.asList("天津")));
        this.provinces.put("重庆", new ArrayList<String>(Arrays.asList("重庆")));
        // Each list is copied into a new ArrayList so it can be resized. Order inside a list
        // follows the order written here, because ArrayList keeps insertion order, unlike the
        // enclosing HashMap. For example, 黑龙江 maps to a 13-element list whose first element is
        // 哈尔滨.
        this.provinces.put("黑龙江", new ArrayList<String>(Arrays.asList("哈尔滨", "齐齐哈尔", "牡丹江", "佳木斯", "绥化", "黑河", "大兴安岭", "伊春", "大庆", "七台河", "鸡西", "鹤岗", "双鸭山")));
        // 吉林 is both a province key and an element of its own list, and the city table also has an
        // entry for it. The same string therefore means different things in the two maps: a list
        // of nine names in provinces, and a single code string in cities.
        this.provinces.put("吉林", new ArrayList<String>(Arrays.asList("长春", "吉林", "延吉", "四平", "通化", "白城", "辽源", "松原", "白山")));
        this.provinces.put("辽宁", new ArrayList<String>(Arrays.asList("沈阳", "大连", "鞍山", "抚顺", "本溪", "丹东", "锦州", "营口", "阜新", "辽阳", "铁岭", "朝阳", "盘锦", "葫芦岛")));
        this.provinces.put("内蒙古", new ArrayList<String>(Arrays.asList("呼和浩特", "包头", "乌海", "集宁", "通辽", "赤峰", "鄂尔多斯", "临河", "锡林浩特", "海拉尔", "乌兰浩特", "阿左旗")));
        this.provinces.put("河北", new ArrayList<String>(Arrays.asList("石家庄", "保定", "张家口", "承德", "唐山", "廊坊", "沧州", "衡水", "邢台", "邯郸", "秦皇岛")));
        this.provinces.put("山西", new ArrayList<String>(Arrays.asList("太原", "大同", "阳泉", "晋中", "长治", "晋城", "临汾", "运城", "朔州", "忻州", "吕梁")));
        this.provinces.put("陕西", new ArrayList<String>(Arrays.asList("西安", "咸阳", "延安", "榆林", "渭南", "商洛", "安康", "汉中", "宝鸡", "铜川", "杨凌")));
        this.provinces.put("山东", new ArrayList<String>(Arrays.asList("济南", "青岛", "淄博", "德州", "烟台", "潍坊", "济宁", "泰安", "临沂", "菏泽", "滨州", "东营", "威海", "枣庄", "日照", "莱芜", "聊城")));
        this.provinces.put("新疆", new ArrayList<String>(Arrays.asList("乌鲁木齐", "克拉玛依", "石河子", "昌吉", "吐鲁番", "库尔勒", "阿拉尔", "阿克苏", "喀什", "伊宁", "塔城", "哈密", "和田", "阿勒泰", "阿图什", "博乐")));
        this.provinces.put("西藏", new ArrayList<String>(Arrays.asList("拉萨", "日喀则", "山南", "林芝", "昌都", "那曲", "阿里")));
        // This list contains 海南, which is also a province key further down. The city table holds
        // only one entry for that string. So getCities().get("海南") returns the code put for this
        // list's member, while getProvinces().get("海南") returns the separate island list.
        this.provinces.put("青海", new ArrayList<String>(Arrays.asList("西宁", "海东", "黄南", "海南", "果洛", "玉树", "海西", "海北", "格尔木")));
        this.provinces.put("甘肃", new ArrayList<String>(Arrays.asList("兰州", "定西", "平凉", "庆阳", "武威", "金昌", "张掖", "酒泉", "天水", "武都", "临夏", "合作", "白银", "嘉峪关")));
        this.provinces.put("宁夏", new ArrayList<String>(Arrays.asList("银川", "石嘴山", "吴忠", "固原", "中卫")));
        this.provinces.put("河南", new ArrayList<String>(Arrays.asList("郑州", "安阳", "新乡", "许昌", "平顶山", "信阳", "南阳", "开封", "洛阳", "商丘", "焦作", "鹤壁", "濮阳", "周口", "漯河", "驻马店", "三门峡", "济源")));
        this.provinces.put("江苏", new ArrayList<String>(Arrays.asList("南京", "无锡", "镇江", "苏州", "南通", "扬州", "盐城", "徐州", "淮安", "连云港", "常州", "泰州", "宿迁")));
        this.provinces.put("湖北", new ArrayList<String>(Arrays.asList("武汉", "襄阳", "鄂州", "孝感", "黄冈", "黄石", "咸宁", "荆州", "宜昌", "恩施", "十堰", "神农架", "随州", "荆门", "天门", "仙桃", "潜江")));
        this.provinces.put("浙江", new ArrayList<String>(Arrays.asList("杭州", "湖州", "嘉兴", "宁波", "绍兴", "台州", "温州", "丽水", "金华", "衢州", "舟山")));
        this.provinces.put("安徽", new ArrayList<String>(Arrays.asList("合肥", "蚌埠", "芜湖", "淮南", "马鞍山", "安庆", "宿州", "阜阳", "亳州", "黄山", "滁州", "淮北", "铜陵", "宣城", "六安", "池州")));
        this.provinces.put("福建", new ArrayList<String>(Arrays.asList("福州", "厦门", "宁德", "莆田", "泉州", "漳州", "龙岩", "三明", "南平")));
        this.provinces.put("江西", new ArrayList<String>(Arrays.asList("南昌", "九江", "上饶", "抚州", "宜春", "吉安", "赣州", "景德镇", "萍乡", "新余", "鹰潭")));
        this.provinces.put("湖南", new ArrayList<String>(Arrays.asList("长沙", "湘潭", "株洲", "衡阳", "郴州", "常德", "益阳", "娄底", "邵阳", "岳阳", "张家界", "怀化", "永州", "吉首")));
        this.provinces.put("贵州", new ArrayList<String>(Arrays.asList("贵阳", "遵义", "安顺", "都匀", "凯里", "铜仁", "毕节", "水城", "兴义")));
        this.provinces.put("四川", new ArrayList<String>(Arrays.asList("成都", "攀枝花", "自贡", "绵阳", "南充", "达州", "遂宁", "广安", "巴中", "泸州", "宜宾", "内江", "资阳", "乐山", "眉山", "凉山", "雅安", "甘孜", "阿坝", "德阳", "广元")));
        this.provinces.put("广东", new ArrayList<String>(Arrays.asList("广州", "韶关", "惠州", "梅州", "汕头", "深圳", "珠海", "佛山", "肇庆", "湛江", "江门", "河源", "清远", "云浮", "潮州", "东莞", "中山", "阳江", "揭阳", "茂名", "汕尾")));
        this.provinces.put("云南", new ArrayList<String>(Arrays.asList("昆明", "大理", "红河", "曲靖", "保山", "文山", "玉溪", "楚雄", "普洱", "昭通", "临沧", "怒江", "香格里拉", "丽江", "德宏", "景洪")));
        this.provinces.put("广西", new ArrayList<String>(Arrays.asList("南宁", "崇左", "柳州", "来宾", "桂林", "梧州", "贺州", "贵港", "玉林", "百色", "钦州", "河池", "北海", "防城港")));
        // This list has 22 names and does not include its own key, so 海南 as a province has no
        // same-named city in this list. Its last element, 南子岛, gets its code in the final put of
        // the constructor rather than with the rest of this group.
        this.provinces.put("海南", new ArrayList<String>(Arrays.asList("海口", "三亚", "东方", "临高", "澄迈", "儋州", "昌江", "白沙", "琼中", "定安", "屯昌", "琼海", "文昌", "保亭", "万宁", "陵水", "西沙", "南沙", "乐东", "五指山", "中沙", "南子岛")));
        // Like the first four entries, this single-name entry repeats the key as its only city, so
        // the key also resolves directly in cities.
        this.provinces.put("香港", new ArrayList<String>(Arrays.asList("香港")));
        this.provinces.put("澳门", new ArrayList<String>(Arrays.asList("澳门")));
        // A three-name list. All three names get codes near the end of the city table, ahead of
        // the closing 南子岛 put.
        this.provinces.put("台湾", new ArrayList<String>(Arrays.asList("台北", "高雄", "台中")));

        // cities is created here rather than at its declaration, and it is non-null from this
        // point on. The put calls below mostly follow the province order above. That order only
        // helps reading, since HashMap lookups ignore insertion order.
        this.cities = new HashMap<>();
        // Each value is a nine-character digit string treated as an opaque code. Nothing in this
        // class reads or checks its format, so any value is stored exactly as written.
        this.cities.put("北京", "101010100");
        this.cities.put("上海", "101020100");
        this.cities.put("天津", "101030100");
        this.cities.put("重庆", "101040100");
        // Codes for the names in one province's list are written next to each other. The map does
        // not require values to be unique, so two names could share a code without any error.
        this.cities.put("哈尔滨", "101050101");
        this.cities.put("齐齐哈尔", "101050201");
        this.cities.put("牡丹江", "101050301");
        this.cities.put("佳木斯", "101050401");
        this.cities.put("绥化", "101050501");
        this.cities.put("黑河", "101050601");
        this.cities.put("大兴安岭", "101050701");
        this.cities.put("伊春", "101050801");
        this.cities.put("大庆", "101050901");
        this.cities.put("七台河", "101051002");
        this.cities.put("鸡西", "101051101");
        this.cities.put("鹤岗", "101051201");
        this.cities.put("双鸭山", "101051301");
        this.cities.put("长春", "101060101");
        // Key for the 吉林 city. Its province-level namesake appears only in provinces, so this is
        // the only cities entry under that string.
        this.cities.put("吉林", "101060201");
        this.cities.put("延吉", "101060301");
        this.cities.put("四平", "101060401");
        this.cities.put("通化", "101060501");
        this.cities.put("白城", "101060601");
        this.cities.put("辽源", "101060701");
        this.cities.put("松原", "101060801");
        this.cities.put("白山", "101060901");
        this.cities.put("沈阳", "101070101");
        this.cities.put("大连", "101070201");
        this.cities.put("鞍山", "101070301");
        this.cities.put("抚顺", "101070401");
        this.cities.put("本溪", "101070501");
        this.cities.put("丹东", "101070601");
        this.cities.put("锦州", "101070701");
        this.cities.put("营口", "101070801");
        this.cities.put("阜新", "101070901");
        this.cities.put("辽阳", "101071001");
        this.cities.put("铁岭", "101071101");
        this.cities.put("朝阳", "101071201");
        this.cities.put("盘锦", "101071301");
        this.cities.put("葫芦岛", "101071401");
        // Starts the group for the 内蒙古 list. Each name in that list has its own put here, and
        // lookups use the exact string, so a differently spelled or abbreviated name returns null.
        this.cities.put("呼和浩特", "101080101");
        this.cities.put("包头", "101080201");
        this.cities.put("乌海", "101080301");
        this.cities.put("集宁", "101080401");
        this.cities.put("通辽", "101080501");
        this.cities.put("赤峰", "101080601");
        this.cities.put("鄂尔多斯", "101080701");
        this.cities.put("临河", "101080801");
        this.cities.put("锡林浩特", "101080901");
        this.cities.put("海拉尔", "101081001");
        this.cities.put("乌兰浩特", "101081101");
        this.cities.put("阿左旗", "101081201");
        this.cities.put("石家庄", "101090101");
        this.cities.put("保定", "101090201");
        this.cities.put("张家口", "101090301");
        this.cities.put("承德", "101090402");
        this.cities.put("唐山", "101090501");
        this.cities.put("廊坊", "101090601");
        this.cities.put("沧州", "101090701");
        this.cities.put("衡水", "101090801");
        this.cities.put("邢台", "101090901");
        this.cities.put("邯郸", "101091001");
        this.cities.put("秦皇岛", "101091101");
        this.cities.put("太原", "101100101");
        this.cities.put("大同", "101100201");
        this.cities.put("阳泉", "101100301");
        this.cities.put("晋中", "101100401");
        this.cities.put("长治", "101100501");
        this.cities.put("晋城", "101100601");
        this.cities.put("临汾", "101100701");
        this.cities.put("运城", "101100801");
        this.cities.put("朔州", "101100901");
        this.cities.put("忻州", "101101001");
        this.cities.put("吕梁", "101101100");
        this.cities.put("西安", "101110101");
        this.cities.put("咸阳", "101110200");
        this.cities.put("延安", "101110300");
        this.cities.put("榆林", "101110401");
        this.cities.put("渭南", "101110501");
        this.cities.put("商洛", "101110601");
        this.cities.put("安康", "101110701");
        this.cities.put("汉中", "101110801");
        this.cities.put("宝鸡", "101110901");
        this.cities.put("铜川", "101111001");
        this.cities.put("杨凌", "101111101");
        this.cities.put("济南", "101120101");
        this.cities.put("青岛", "101120201");
        this.cities.put("淄博", "101120301");
        this.cities.put("德州", "101120401");
        this.cities.put("烟台", "101120501");
        this.cities.put("潍坊", "101120601");
        this.cities.put("济宁", "101120701");
        this.cities.put("泰安", "101120801");
        this.cities.put("临沂", "101120901");
        this.cities.put("菏泽", "101121001");
        this.cities.put("滨州", "101121101");
        this.cities.put("东营", "101121201");
        this.cities.put("威海", "101121301");
        this.cities.put("枣庄", "101121401");
        this.cities.put("日照", "101121501");
        this.cities.put("莱芜", "101121601");
        this.cities.put("聊城", "101121701");
        this.cities.put("乌鲁木齐", "101130101");
        this.cities.put("克拉玛依", "101130201");
        this.cities.put("石河子", "101130301");
        this.cities.put("昌吉", "101130401");
        this.cities.put("吐鲁番", "101130501");
        this.cities.put("库尔勒", "101130601");
        this.cities.put("阿拉尔", "101130701");
        this.cities.put("阿克苏", "101130801");
        this.cities.put("喀什", "101130901");
        this.cities.put("伊宁", "101131001");
        this.cities.put("塔城", "101131101");
        this.cities.put("哈密", "101131201");
        this.cities.put("和田", "101131301");
        this.cities.put("阿勒泰", "101131401");
        this.cities.put("阿图什", "101131501");
        this.cities.put("博乐", "101131601");
        this.cities.put("拉萨", "101140101");
        this.cities.put("日喀则", "101140201");
        this.cities.put("山南", "101140301");
        this.cities.put("林芝", "101140401");
        this.cities.put("昌都", "101140501");
        this.cities.put("那曲", "101140601");
        this.cities.put("阿里", "101140701");
        this.cities.put("西宁", "101150101");
        this.cities.put("海东", "101150201");
        this.cities.put("黄南", "101150301");
        // Key for the 海南 that belongs to the 青海 list. It is the only cities entry under that
        // string, so a caller who reaches 海南 as a province cannot use it here to mean the island
        // province.
        this.cities.put("海南", "101150401");
        this.cities.put("果洛", "101150501");
        this.cities.put("玉树", "101150601");
        this.cities.put("海西", "101150701");
        this.cities.put("海北", "101150801");
        this.cities.put("格尔木", "101150901");
        this.cities.put("兰州", "101160101");
        this.cities.put("定西", "101160201");
        this.cities.put("平凉", "101160301");
        this.cities.put("庆阳", "101160401");
        this.cities.put("武威", "101160501");
        this.cities.put("金昌", "101160601");
        this.cities.put("张掖", "101160701");
        this.cities.put("酒泉", "101160801");
        this.cities.put("天水", "101160901");
        this.cities.put("武都", "101161001");
        this.cities.put("临夏", "101161101");
        this.cities.put("合作", "101161201");
        this.cities.put("白银", "101161301");
        this.cities.put("嘉峪关", "101161401");
        this.cities.put("银川", "101170101");
        this.cities.put("石嘴山", "101170201");
        this.cities.put("吴忠", "101170301");
        this.cities.put("固原", "101170401");
        this.cities.put("中卫", "101170501");
        this.cities.put("郑州", "101180101");
        this.cities.put("安阳", "101180201");
        this.cities.put("新乡", "101180301");
        this.cities.put("许昌", "101180401");
        this.cities.put("平顶山", "101180501");
        this.cities.put("信阳", "101180601");
        this.cities.put("南阳", "101180701");
        this.cities.put("开封", "101180801");
        this.cities.put("洛阳", "101180901");
        this.cities.put("商丘", "101181001");
        this.cities.put("焦作", "101181101");
        this.cities.put("鹤壁", "101181201");
        this.cities.put("濮阳", "101181301");
        this.cities.put("周口", "101181401");
        this.cities.put("漯河", "101181501");
        this.cities.put("驻马店", "101181601");
        this.cities.put("三门峡", "101181701");
        this.cities.put("济源", "101181801");
        this.cities.put("南京", "101190101");
        this.cities.put("无锡", "101190201");
        this.cities.put("镇江", "101190301");
        this.cities.put("苏州", "101190401");
        this.cities.put("南通", "101190501");
        this.cities.put("扬州", "101190601");
        this.cities.put("盐城", "101190701");
        this.cities.put("徐州", "101190801");
        this.cities.put("淮安", "101190901");
        this.cities.put("连云港", "101191001");
        this.cities.put("常州", "101191101");
        this.cities.put("泰州", "101191201");
        this.cities.put("宿迁", "101191301");
        this.cities.put("武汉", "101200101");
        this.cities.put("襄阳", "101200201");
        this.cities.put("鄂州", "101200301");
        this.cities.put("孝感", "101200401");
        this.cities.put("黄冈", "101200501");
        this.cities.put("黄石", "101200601");
        this.cities.put("咸宁", "101200701");
        this.cities.put("荆州", "101200801");
        this.cities.put("宜昌", "101200901");
        this.cities.put("恩施", "101201001");
        this.cities.put("十堰", "101201101");
        this.cities.put("神农架", "101201201");
        this.cities.put("随州", "101201301");
        this.cities.put("荆门", "101201401");
        this.cities.put("天门", "101201501");
        this.cities.put("仙桃", "101201601");
        this.cities.put("潜江", "101201701");
        this.cities.put("杭州", "101210101");
        this.cities.put("湖州", "101210201");
        this.cities.put("嘉兴", "101210301");
        this.cities.put("宁波", "101210401");
        this.cities.put("绍兴", "101210501");
        this.cities.put("台州", "101210601");
        this.cities.put("温州", "101210701");
        this.cities.put("丽水", "101210801");
        this.cities.put("金华", "101210901");
        this.cities.put("衢州", "101211001");
        this.cities.put("舟山", "101211101");
        this.cities.put("合肥", "101220101");
        this.cities.put("蚌埠", "101220201");
        this.cities.put("芜湖", "101220301");
        this.cities.put("淮南", "101220401");
        this.cities.put("马鞍山", "101220501");
        this.cities.put("安庆", "101220601");
        this.cities.put("宿州", "101220701");
        this.cities.put("阜阳", "101220801");
        this.cities.put("亳州", "101220901");
        this.cities.put("黄山", "101221001");
        this.cities.put("滁州", "101221101");
        this.cities.put("淮北", "101221201");
        this.cities.put("铜陵", "101221301");
        this.cities.put("宣城", "101221401");
        this.cities.put("六安", "101221501");
        // The 安徽 group ends with 池州 after 六安. Each name in the 安徽 list above has an entry in this
        // group, so any name from that list can be looked up here.
        this.cities.put("池州", "101221701");
        this.cities.put("福州", "101230101");
        this.cities.put("厦门", "101230201");
        this.cities.put("宁德", "101230301");
        this.cities.put("莆田", "101230401");
        this.cities.put("泉州", "101230501");
        this.cities.put("漳州", "101230601");
        this.cities.put("龙岩", "101230701");
        this.cities.put("三明", "101230801");
        this.cities.put("南平", "101230901");
        this.cities.put("南昌", "101240101");
        this.cities.put("九江", "101240201");
        this.cities.put("上饶", "101240301");
        this.cities.put("抚州", "101240401");
        this.cities.put("宜春", "101240501");
        this.cities.put("吉安", "101240601");
        this.cities.put("赣州", "101240701");
        this.cities.put("景德镇", "101240801");
        this.cities.put("萍乡", "101240901");
        this.cities.put("新余", "101241001");
        this.cities.put("鹰潭", "101241101");
        this.cities.put("长沙", "101250101");
        this.cities.put("湘潭", "101250201");
        this.cities.put("株洲", "101250301");
        this.cities.put("衡阳", "101250401");
        this.cities.put("郴州", "101250501");
        this.cities.put("常德", "101250601");
        // Keys are plain name strings with no province prefix. A city name that appeared under two
        // provinces would share one entry here, with the later put overwriting the earlier.
        this.cities.put("益阳", "101250700");
        this.cities.put("娄底", "101250801");
        this.cities.put("邵阳", "101250901");
        this.cities.put("岳阳", "101251001");
        this.cities.put("张家界", "101251101");
        this.cities.put("怀化", "101251201");
        this.cities.put("永州", "101251401");
        this.cities.put("吉首", "101251501");
        this.cities.put("贵阳", "101260101");
        this.cities.put("遵义", "101260201");
        this.cities.put("安顺", "101260301");
        this.cities.put("都匀", "101260401");
        this.cities.put("凯里", "101260501");
        this.cities.put("铜仁", "101260601");
        this.cities.put("毕节", "101260701");
        this.cities.put("水城", "101260801");
        this.cities.put("兴义", "101260901");
        this.cities.put("成都", "101270101");
        this.cities.put("攀枝花", "101270201");
        this.cities.put("自贡", "101270301");
        this.cities.put("绵阳", "101270401");
        this.cities.put("南充", "101270501");
        this.cities.put("达州", "101270601");
        this.cities.put("遂宁", "101270701");
        this.cities.put("广安", "101270801");
        this.cities.put("巴中", "101270901");
        this.cities.put("泸州", "101271001");
        this.cities.put("宜宾", "101271101");
        this.cities.put("内江", "101271201");
        this.cities.put("资阳", "101271301");
        this.cities.put("乐山", "101271401");
        this.cities.put("眉山", "101271501");
        this.cities.put("凉山", "101271601");
        this.cities.put("雅安", "101271701");
        this.cities.put("甘孜", "101271801");
        this.cities.put("阿坝", "101271901");
        this.cities.put("德阳", "101272001");
        this.cities.put("广元", "101272101");
        this.cities.put("广州", "101280101");
        this.cities.put("韶关", "101280201");
        this.cities.put("惠州", "101280301");
        this.cities.put("梅州", "101280401");
        this.cities.put("汕头", "101280501");
        this.cities.put("深圳", "101280601");
        this.cities.put("珠海", "101280701");
        this.cities.put("佛山", "101280800");
        this.cities.put("肇庆", "101280901");
        this.cities.put("湛江", "101281001");
        this.cities.put("江门", "101281101");
        this.cities.put("河源", "101281201");
        this.cities.put("清远", "101281301");
        this.cities.put("云浮", "101281401");
        this.cities.put("潮州", "101281501");
        this.cities.put("东莞", "101281601");
        this.cities.put("中山", "101281701");
        this.cities.put("阳江", "101281801");
        this.cities.put("揭阳", "101281901");
        this.cities.put("茂名", "101282001");
        this.cities.put("汕尾", "101282101");
        this.cities.put("昆明", "101290101");
        this.cities.put("大理", "101290201");
        this.cities.put("红河", "101290301");
        this.cities.put("曲靖", "101290401");
        this.cities.put("保山", "101290501");
        this.cities.put("文山", "101290601");
        this.cities.put("玉溪", "101290701");
        this.cities.put("楚雄", "101290801");
        this.cities.put("普洱", "101290901");
        this.cities.put("昭通", "101291001");
        this.cities.put("临沧", "101291101");
        this.cities.put("怒江", "101291201");
        this.cities.put("香格里拉", "101291301");
        this.cities.put("丽江", "101291401");
        this.cities.put("德宏", "101291501");
        this.cities.put("景洪", "101291601");
        this.cities.put("南宁", "101300101");
        this.cities.put("崇左", "101300201");
        this.cities.put("柳州", "101300301");
        this.cities.put("来宾", "101300401");
        this.cities.put("桂林", "101300501");
        this.cities.put("梧州", "101300601");
        this.cities.put("贺州", "101300701");
        this.cities.put("贵港", "101300801");
        this.cities.put("玉林", "101300901");
        this.cities.put("百色", "101301001");
        this.cities.put("钦州", "101301101");
        this.cities.put("河池", "101301201");
        this.cities.put("北海", "101301301");
        this.cities.put("防城港", "101301401");
        // Codes for the 海南 province list start here and run through 中沙. The list's last name, 南子岛,
        // is added separately at the end of the constructor.
        this.cities.put("海口", "101310101");
        this.cities.put("三亚", "101310201");
        this.cities.put("东方", "101310202");
        this.cities.put("临高", "101310203");
        this.cities.put("澄迈", "101310204");
        this.cities.put("儋州", "101310205");
        this.cities.put("昌江", "101310206");
        this.cities.put("白沙", "101310207");
        this.cities.put("琼中", "101310208");
        this.cities.put("定安", "101310209");
        this.cities.put("屯昌", "101310210");
        this.cities.put("琼海", "101310211");
        this.cities.put("文昌", "101310212");
        this.cities.put("保亭", "101310214");
        this.cities.put("万宁", "101310215");
        this.cities.put("陵水", "101310216");
        this.cities.put("西沙", "101310217");
        this.cities.put("南沙", "101310220");
        this.cities.put("乐东", "101310221");
        this.cities.put("五指山", "101310222");
        this.cities.put("中沙", "101310224");
        // Single-name province entries such as 香港 and 澳门 get their code under the same string as
        // their province key. That lets the province key be used directly against cities.
        this.cities.put("香港", "101320101");
        this.cities.put("澳门", "101330101");
        // The three 台湾 names are stored under their own strings. The province key 台湾 itself has no
        // entry here, so getCities().get("台湾") returns null.
        this.cities.put("台北", "101340101");
        this.cities.put("高雄", "101340201");
        this.cities.put("台中", "101340401");
        // Put last, outside the grouped order; its position has no effect on lookup. Because 南子岛
        // is not used earlier in this table, this put adds a new entry rather than replacing one.
        this.cities.put("南子岛", "101310230");
    }
}
