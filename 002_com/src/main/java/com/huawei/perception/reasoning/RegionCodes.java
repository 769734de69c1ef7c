/*
 * Holds shared constants for the package: three tiered numeric limits with a default, two
 * configuration file names, and a lookup table from numeric region code strings to Chinese region
 * names. The only logic is the static initializer, which fills the table once when the class is
 * initialized. Callers then read the table with get and receive null for any code not listed. The
 * private constructor leaves only static access. The int and String constants are compile-time
 * constants, so callers inline their values, and reading them neither triggers class
 * initialization nor fills the table.
 */
package com.huawei.perception.reasoning;

import java.util.HashMap;
import java.util.Map;

/**
 * Static-only holder: every member is static and the constructor is private, so all access goes
 * through the class name.
 */
public class RegionCodes {
    /**
     * Smallest of the three limit tiers, which run 10, 100 and 10000. Because this is a constant
     * expression, code compiled against it holds the literal 10, so changing it takes effect only
     * after every caller is recompiled.
     */
    public static final int SMALL_LIMIT = 10;

    /**
     * Middle tier, ten times SMALL_LIMIT and a hundredth of LARGE_LIMIT; it is also the value
     * DEFAULT_LIMIT takes.
     */
    public static final int MEDIUM_LIMIT = 100;

    /**
     * Largest tier: a hundred times MEDIUM_LIMIT and a thousand times SMALL_LIMIT, well inside the
     * int range.
     */
    public static final int LARGE_LIMIT = 10000;

    /**
     * Aliases MEDIUM_LIMIT, so it evaluates to 100. The initializer is a constant expression, so
     * the alias is resolved at compile time; editing MEDIUM_LIMIT alone does not change the value
     * seen by callers that were already compiled.
     */
    public static final int DEFAULT_LIMIT = MEDIUM_LIMIT;

    /**
     * Plain file name with no directory part; the location it is resolved against is chosen by
     * whatever code reads it, not here.
     */
    public static final String COMMON_CONFIG_FILE_NAME = "common.json";

    /**
     * Same form as COMMON_CONFIG_FILE_NAME: a bare name with the .json extension and no path,
     * differing from it only in the part before the dot.
     */
    public static final String MODULE_CONFIG_FILE_NAME = "module.json";

    /**
     * Keys are decimal strings without leading zeros, so get("33") finds an entry while
     * get("033"), or get(33) with an Integer, returns null. The final modifier fixes only the
     * reference, not the contents, so the map remains an ordinary HashMap. Iteration follows hash
     * order, not the order of the puts below. Sorting the keys as strings would place "100" before
     * "33", so numeric order needs Integer.parseInt on each key.
     */
    public static final Map<String, String> cityNamesByCode = new HashMap<>();

    static {
        // Runs once when the class is initialized, which reading cityNamesByCode causes and
        // reading the compile-time constants above does not, and inserts 388 entries. Codes 33
        // through 373 form a nearly contiguous run; after it come sparse three- and four-digit
        // codes and a final block from 9001 to 9020. Each key is put only once, so no put
        // overwrites an earlier one; a repeated key added later would silently replace the name
        // stored first.
        cityNamesByCode.put("33", "嘉峪关市");
        cityNamesByCode.put("34", "金昌市");
        cityNamesByCode.put("35", "白银市");
        cityNamesByCode.put("36", "兰州市");
        cityNamesByCode.put("37", "酒泉市");
        cityNamesByCode.put("38", "大兴安岭地区");
        cityNamesByCode.put("39", "黑河市");
        cityNamesByCode.put("40", "伊春市");
        cityNamesByCode.put("41", "齐齐哈尔市");
        cityNamesByCode.put("42", "佳木斯市");
        cityNamesByCode.put("43", "鹤岗市");
        cityNamesByCode.put("44", "绥化市");
        cityNamesByCode.put("45", "双鸭山市");
        cityNamesByCode.put("46", "鸡西市");
        cityNamesByCode.put("47", "七台河市");
        cityNamesByCode.put("48", "哈尔滨市");
        cityNamesByCode.put("49", "牡丹江市");
        cityNamesByCode.put("50", "大庆市");
        cityNamesByCode.put("51", "白城市");
        cityNamesByCode.put("52", "松原市");
        cityNamesByCode.put("53", "长春市");
        cityNamesByCode.put("54", "延边朝鲜族自治州");
        cityNamesByCode.put("55", "吉林市");
        cityNamesByCode.put("56", "四平市");
        cityNamesByCode.put("57", "白山市");
        cityNamesByCode.put("58", "沈阳市");
        cityNamesByCode.put("59", "阜新市");
        cityNamesByCode.put("60", "铁岭市");
        cityNamesByCode.put("61", "呼伦贝尔市");
        cityNamesByCode.put("62", "兴安盟");
        cityNamesByCode.put("63", "锡林郭勒盟");
        cityNamesByCode.put("64", "通辽市");
        cityNamesByCode.put("65", "海西蒙古族藏族自治州");
        cityNamesByCode.put("66", "西宁市");
        cityNamesByCode.put("67", "海北藏族自治州");
        cityNamesByCode.put("68", "海南藏族自治州");
        cityNamesByCode.put("69", "海东地区");
        cityNamesByCode.put("70", "黄南藏族自治州");
        cityNamesByCode.put("71", "玉树藏族自治州");
        cityNamesByCode.put("72", "果洛藏族自治州");
        cityNamesByCode.put("73", "甘孜藏族自治州");
        cityNamesByCode.put("74", "德阳市");
        cityNamesByCode.put("75", "成都市");
        cityNamesByCode.put("76", "雅安市");
        cityNamesByCode.put("77", "眉山市");
        cityNamesByCode.put("78", "自贡市");
        cityNamesByCode.put("79", "乐山市");
        cityNamesByCode.put("80", "凉山彝族自治州");
        cityNamesByCode.put("81", "攀枝花市");
        cityNamesByCode.put("82", "和田地区");
        cityNamesByCode.put("83", "喀什地区");
        cityNamesByCode.put("84", "克孜勒苏柯尔克孜自治州");
        cityNamesByCode.put("85", "阿克苏地区");
        cityNamesByCode.put("86", "巴音郭楞蒙古自治州");
        // Code "87" is skipped: the run goes from "86" straight to "88", so get("87") returns null
        // rather than a neighbouring name.
        cityNamesByCode.put("88", "博尔塔拉蒙古自治州");
        cityNamesByCode.put("89", "吐鲁番地区");
        cityNamesByCode.put("90", "伊犁哈萨克自治州");
        cityNamesByCode.put("91", "哈密地区");
        cityNamesByCode.put("92", "乌鲁木齐市");
        cityNamesByCode.put("93", "昌吉回族自治州");
        cityNamesByCode.put("94", "塔城地区");
        cityNamesByCode.put("95", "克拉玛依市");
        cityNamesByCode.put("96", "阿勒泰地区");
        cityNamesByCode.put("97", "山南地区");
        cityNamesByCode.put("98", "林芝地区");
        cityNamesByCode.put("99", "昌都地区");
        // Keys cross into three digits here without padding, so "99" and "100" are numerically
        // adjacent, yet as strings "100" sorts before "33".
        cityNamesByCode.put("100", "拉萨市");
        cityNamesByCode.put("101", "那曲地区");
        cityNamesByCode.put("102", "日喀则地区");
        cityNamesByCode.put("103", "阿里地区");
        cityNamesByCode.put("104", "昆明市");
        cityNamesByCode.put("105", "楚雄彝族自治州");
        cityNamesByCode.put("106", "玉溪市");
        cityNamesByCode.put("107", "红河哈尼族彝族自治州");
        cityNamesByCode.put("108", "普洱市");
        cityNamesByCode.put("109", "西双版纳傣族自治州");
        cityNamesByCode.put("110", "临沧市");
        cityNamesByCode.put("111", "大理白族自治州");
        cityNamesByCode.put("112", "保山市");
        cityNamesByCode.put("113", "怒江傈僳族自治州");
        cityNamesByCode.put("114", "丽江市");
        cityNamesByCode.put("115", "迪庆藏族自治州");
        cityNamesByCode.put("116", "德宏傣族景颇族自治州");
        cityNamesByCode.put("117", "张掖市");
        cityNamesByCode.put("118", "武威市");
        cityNamesByCode.put("119", "东莞市");
        cityNamesByCode.put("120", "东沙群岛");
        cityNamesByCode.put("121", "三亚市");
        cityNamesByCode.put("122", "鄂州市");
        cityNamesByCode.put("123", "乌海市");
        cityNamesByCode.put("124", "莱芜市");
        cityNamesByCode.put("125", "海口市");
        cityNamesByCode.put("126", "蚌埠市");
        cityNamesByCode.put("127", "合肥市");
        cityNamesByCode.put("128", "阜阳市");
        cityNamesByCode.put("129", "芜湖市");
        cityNamesByCode.put("130", "安庆市");
        // The run mixes prefecture-level entries with directly governed municipalities such as
        // this one and "132". The map is a flat String to String table with no parent or level
        // information, so callers cannot tell from it which province an entry belongs to.
        cityNamesByCode.put("131", "北京市");
        cityNamesByCode.put("132", "重庆市");
        cityNamesByCode.put("133", "南平市");
        cityNamesByCode.put("134", "泉州市");
        cityNamesByCode.put("135", "庆阳市");
        cityNamesByCode.put("136", "定西市");
        cityNamesByCode.put("137", "韶关市");
        cityNamesByCode.put("138", "佛山市");
        cityNamesByCode.put("139", "茂名市");
        cityNamesByCode.put("140", "珠海市");
        cityNamesByCode.put("141", "梅州市");
        cityNamesByCode.put("142", "桂林市");
        cityNamesByCode.put("143", "河池市");
        cityNamesByCode.put("144", "崇左市");
        cityNamesByCode.put("145", "钦州市");
        cityNamesByCode.put("146", "贵阳市");
        cityNamesByCode.put("147", "六盘水市");
        cityNamesByCode.put("148", "秦皇岛市");
        cityNamesByCode.put("149", "沧州市");
        cityNamesByCode.put("150", "石家庄市");
        cityNamesByCode.put("151", "邯郸市");
        cityNamesByCode.put("152", "新乡市");
        cityNamesByCode.put("153", "洛阳市");
        cityNamesByCode.put("154", "商丘市");
        cityNamesByCode.put("155", "许昌市");
        cityNamesByCode.put("156", "襄阳市");
        cityNamesByCode.put("157", "荆州市");
        cityNamesByCode.put("158", "长沙市");
        cityNamesByCode.put("159", "衡阳市");
        cityNamesByCode.put("160", "镇江市");
        cityNamesByCode.put("161", "南通市");
        cityNamesByCode.put("162", "淮安市");
        cityNamesByCode.put("163", "南昌市");
        cityNamesByCode.put("164", "新余市");
        cityNamesByCode.put("165", "通化市");
        cityNamesByCode.put("166", "锦州市");
        cityNamesByCode.put("167", "大连市");
        cityNamesByCode.put("168", "乌兰察布市");
        cityNamesByCode.put("169", "巴彦淖尔市");
        cityNamesByCode.put("170", "渭南市");
        cityNamesByCode.put("171", "宝鸡市");
        cityNamesByCode.put("172", "枣庄市");
        cityNamesByCode.put("173", "日照市");
        cityNamesByCode.put("174", "东营市");
        cityNamesByCode.put("175", "威海市");
        cityNamesByCode.put("176", "太原市");
        cityNamesByCode.put("177", "文山壮族苗族自治州");
        cityNamesByCode.put("178", "温州市");
        cityNamesByCode.put("179", "杭州市");
        cityNamesByCode.put("180", "宁波市");
        cityNamesByCode.put("181", "中卫市");
        cityNamesByCode.put("182", "临夏回族自治州");
        cityNamesByCode.put("183", "辽源市");
        cityNamesByCode.put("184", "抚顺市");
        cityNamesByCode.put("185", "阿坝藏族羌族自治州");
        cityNamesByCode.put("186", "宜宾市");
        cityNamesByCode.put("187", "中山市");
        cityNamesByCode.put("188", "亳州市");
        cityNamesByCode.put("189", "滁州市");
        cityNamesByCode.put("190", "宣城市");
        cityNamesByCode.put("191", "廊坊市");
        cityNamesByCode.put("192", "宁德市");
        cityNamesByCode.put("193", "龙岩市");
        cityNamesByCode.put("194", "厦门市");
        cityNamesByCode.put("195", "莆田市");
        cityNamesByCode.put("196", "天水市");
        cityNamesByCode.put("197", "清远市");
        cityNamesByCode.put("198", "湛江市");
        cityNamesByCode.put("199", "阳江市");
        cityNamesByCode.put("200", "河源市");
        cityNamesByCode.put("201", "潮州市");
        cityNamesByCode.put("202", "来宾市");
        cityNamesByCode.put("203", "百色市");
        cityNamesByCode.put("204", "防城港市");
        cityNamesByCode.put("205", "铜仁地区");
        cityNamesByCode.put("206", "毕节地区");
        cityNamesByCode.put("207", "承德市");
        cityNamesByCode.put("208", "衡水市");
        cityNamesByCode.put("209", "濮阳市");
        cityNamesByCode.put("210", "开封市");
        cityNamesByCode.put("211", "焦作市");
        cityNamesByCode.put("212", "三门峡市");
        cityNamesByCode.put("213", "平顶山市");
        cityNamesByCode.put("214", "信阳市");
        cityNamesByCode.put("215", "鹤壁市");
        cityNamesByCode.put("216", "十堰市");
        cityNamesByCode.put("217", "荆门市");
        cityNamesByCode.put("218", "武汉市");
        cityNamesByCode.put("219", "常德市");
        cityNamesByCode.put("220", "岳阳市");
        cityNamesByCode.put("221", "娄底市");
        cityNamesByCode.put("222", "株洲市");
        cityNamesByCode.put("223", "盐城市");
        cityNamesByCode.put("224", "苏州市");
        cityNamesByCode.put("225", "景德镇市");
        cityNamesByCode.put("226", "抚州市");
        cityNamesByCode.put("227", "本溪市");
        cityNamesByCode.put("228", "盘锦市");
        cityNamesByCode.put("229", "包头市");
        cityNamesByCode.put("230", "阿拉善盟");
        cityNamesByCode.put("231", "榆林市");
        cityNamesByCode.put("232", "铜川市");
        cityNamesByCode.put("233", "西安市");
        cityNamesByCode.put("234", "临沂市");
        cityNamesByCode.put("235", "滨州市");
        cityNamesByCode.put("236", "青岛市");
        cityNamesByCode.put("237", "朔州市");
        cityNamesByCode.put("238", "晋中市");
        cityNamesByCode.put("239", "巴中市");
        cityNamesByCode.put("240", "绵阳市");
        cityNamesByCode.put("241", "广安市");
        cityNamesByCode.put("242", "资阳市");
        cityNamesByCode.put("243", "衢州市");
        cityNamesByCode.put("244", "台州市");
        cityNamesByCode.put("245", "舟山市");
        cityNamesByCode.put("246", "固原市");
        cityNamesByCode.put("247", "甘南藏族自治州");
        cityNamesByCode.put("248", "内江市");
        cityNamesByCode.put("249", "曲靖市");
        cityNamesByCode.put("250", "淮南市");
        cityNamesByCode.put("251", "巢湖市");
        cityNamesByCode.put("252", "黄山市");
        cityNamesByCode.put("253", "淮北市");
        cityNamesByCode.put("254", "三明市");
        cityNamesByCode.put("255", "漳州市");
        cityNamesByCode.put("256", "陇南市");
        cityNamesByCode.put("257", "广州市");
        cityNamesByCode.put("258", "云浮市");
        cityNamesByCode.put("259", "揭阳市");
        cityNamesByCode.put("260", "贺州市");
        cityNamesByCode.put("261", "南宁市");
        cityNamesByCode.put("262", "遵义市");
        cityNamesByCode.put("263", "安顺市");
        cityNamesByCode.put("264", "张家口市");
        cityNamesByCode.put("265", "唐山市");
        cityNamesByCode.put("266", "邢台市");
        cityNamesByCode.put("267", "安阳市");
        cityNamesByCode.put("268", "郑州市");
        cityNamesByCode.put("269", "驻马店市");
        cityNamesByCode.put("270", "宜昌市");
        cityNamesByCode.put("271", "黄冈市");
        cityNamesByCode.put("272", "益阳市");
        cityNamesByCode.put("273", "邵阳市");
        cityNamesByCode.put("274", "湘西土家族苗族自治州");
        cityNamesByCode.put("275", "郴州市");
        cityNamesByCode.put("276", "泰州市");
        cityNamesByCode.put("277", "宿迁市");
        cityNamesByCode.put("278", "宜春市");
        cityNamesByCode.put("279", "鹰潭市");
        cityNamesByCode.put("280", "朝阳市");
        cityNamesByCode.put("281", "营口市");
        cityNamesByCode.put("282", "丹东市");
        cityNamesByCode.put("283", "鄂尔多斯市");
        cityNamesByCode.put("284", "延安市");
        cityNamesByCode.put("285", "商洛市");
        cityNamesByCode.put("286", "济宁市");
        cityNamesByCode.put("287", "潍坊市");
        cityNamesByCode.put("288", "济南市");
        cityNamesByCode.put("289", "上海市");
        cityNamesByCode.put("290", "晋城市");
        cityNamesByCode.put("291", "南充市");
        cityNamesByCode.put("292", "丽水市");
        cityNamesByCode.put("293", "绍兴市");
        cityNamesByCode.put("294", "湖州市");
        cityNamesByCode.put("295", "北海市");
        // "296" is absent between "295" and "297", a second gap in the otherwise contiguous run.
        cityNamesByCode.put("297", "赤峰市");
        cityNamesByCode.put("298", "六安市");
        cityNamesByCode.put("299", "池州市");
        cityNamesByCode.put("300", "福州市");
        cityNamesByCode.put("301", "惠州市");
        cityNamesByCode.put("302", "江门市");
        cityNamesByCode.put("303", "汕头市");
        cityNamesByCode.put("304", "梧州市");
        cityNamesByCode.put("305", "柳州市");
        cityNamesByCode.put("306", "黔南布依族苗族自治州");
        cityNamesByCode.put("307", "保定市");
        cityNamesByCode.put("308", "周口市");
        cityNamesByCode.put("309", "南阳市");
        cityNamesByCode.put("310", "孝感市");
        cityNamesByCode.put("311", "黄石市");
        cityNamesByCode.put("312", "张家界市");
        cityNamesByCode.put("313", "湘潭市");
        cityNamesByCode.put("314", "永州市");
        cityNamesByCode.put("315", "南京市");
        cityNamesByCode.put("316", "徐州市");
        cityNamesByCode.put("317", "无锡市");
        cityNamesByCode.put("318", "吉安市");
        cityNamesByCode.put("319", "葫芦岛市");
        cityNamesByCode.put("320", "鞍山市");
        cityNamesByCode.put("321", "呼和浩特市");
        cityNamesByCode.put("322", "吴忠市");
        cityNamesByCode.put("323", "咸阳市");
        cityNamesByCode.put("324", "安康市");
        cityNamesByCode.put("325", "泰安市");
        cityNamesByCode.put("326", "烟台市");
        cityNamesByCode.put("327", "吕梁市");
        cityNamesByCode.put("328", "运城市");
        cityNamesByCode.put("329", "广元市");
        cityNamesByCode.put("330", "遂宁市");
        cityNamesByCode.put("331", "泸州市");
        cityNamesByCode.put("332", "天津市");
        cityNamesByCode.put("333", "金华市");
        cityNamesByCode.put("334", "嘉兴市");
        cityNamesByCode.put("335", "石嘴山市");
        cityNamesByCode.put("336", "昭通市");
        cityNamesByCode.put("337", "铜陵市");
        cityNamesByCode.put("338", "肇庆市");
        cityNamesByCode.put("339", "汕尾市");
        cityNamesByCode.put("340", "深圳市");
        cityNamesByCode.put("341", "贵港市");
        cityNamesByCode.put("342", "黔东南苗族侗族自治州");
        cityNamesByCode.put("343", "黔西南布依族苗族自治州");
        cityNamesByCode.put("344", "漯河市");
        // "345" is absent. This gap and the ones at "87" and "296" are the only holes between "33"
        // and "373", which is why that span of 341 numbers yields 338 entries.
        cityNamesByCode.put("346", "扬州市");
        cityNamesByCode.put("347", "连云港市");
        cityNamesByCode.put("348", "常州市");
        cityNamesByCode.put("349", "九江市");
        cityNamesByCode.put("350", "萍乡市");
        cityNamesByCode.put("351", "辽阳市");
        cityNamesByCode.put("352", "汉中市");
        cityNamesByCode.put("353", "菏泽市");
        cityNamesByCode.put("354", "淄博市");
        cityNamesByCode.put("355", "大同市");
        cityNamesByCode.put("356", "长治市");
        cityNamesByCode.put("357", "阳泉市");
        cityNamesByCode.put("358", "马鞍山市");
        cityNamesByCode.put("359", "平凉市");
        cityNamesByCode.put("360", "银川市");
        cityNamesByCode.put("361", "玉林市");
        cityNamesByCode.put("362", "咸宁市");
        cityNamesByCode.put("363", "怀化市");
        cityNamesByCode.put("364", "上饶市");
        cityNamesByCode.put("365", "赣州市");
        cityNamesByCode.put("366", "聊城市");
        cityNamesByCode.put("367", "忻州市");
        cityNamesByCode.put("368", "临汾市");
        cityNamesByCode.put("369", "达州市");
        cityNamesByCode.put("370", "宿州市");
        cityNamesByCode.put("371", "随州市");
        cityNamesByCode.put("372", "德州市");
        cityNamesByCode.put("373", "恩施土家族苗族自治州");
        // From here the codes stop being consecutive: 731, 770, 789 and 792 come before a set of
        // four-digit codes. A range check such as 33 to 373 therefore does not cover every key;
        // only containsKey or get answers whether a code is known.
        cityNamesByCode.put("731", "阿拉尔市");
        cityNamesByCode.put("770", "石河子市");
        cityNamesByCode.put("789", "五家渠市");
        cityNamesByCode.put("792", "图木舒克市");
        // Four-digit codes come in small consecutive groups, such as 1214 to 1218, 1641 to 1644
        // and 2031 to 2033, separated by isolated values such as 1277 and 1713. A code that falls
        // between two listed codes, for example 1219, still returns null.
        cityNamesByCode.put("1214", "定安县");
        cityNamesByCode.put("1215", "儋州市");
        cityNamesByCode.put("1216", "万宁市");
        cityNamesByCode.put("1217", "保亭黎族苗族自治县");
        cityNamesByCode.put("1218", "西沙群岛");
        cityNamesByCode.put("1277", "济源市");
        cityNamesByCode.put("1293", "潜江市");
        cityNamesByCode.put("1498", "中沙群岛");
        cityNamesByCode.put("1515", "南沙群岛");
        cityNamesByCode.put("1641", "屯昌县");
        cityNamesByCode.put("1642", "昌江黎族自治县");
        cityNamesByCode.put("1643", "陵水黎族自治县");
        cityNamesByCode.put("1644", "五指山市");
        cityNamesByCode.put("1713", "仙桃市");
        cityNamesByCode.put("2031", "琼中黎族苗族自治县");
        cityNamesByCode.put("2032", "乐东黎族自治县");
        cityNamesByCode.put("2033", "临高县");
        cityNamesByCode.put("2358", "琼海市");
        cityNamesByCode.put("2359", "白沙黎族自治县");
        cityNamesByCode.put("2634", "东方市");
        cityNamesByCode.put("2654", "天门市");
        cityNamesByCode.put("2734", "神农架林区");
        cityNamesByCode.put("2757", "澄迈县");
        cityNamesByCode.put("2758", "文昌市");
        // These are the two largest codes before the 9000 block. The entries up to this point
        // number 368, and the twenty in the next block bring the total to 388.
        cityNamesByCode.put("2911", "澳门特别行政区");
        cityNamesByCode.put("2912", "香港特别行政区");
        // Taiwan
        cityNamesByCode.put("9001", "桃园市");
        // The block runs without gaps from 9001 to 9020, so for any integer c in that range the
        // key Integer.toString(c) resolves to a name, while 9000 and 9021 return null.
        cityNamesByCode.put("9002", "台北市");
        cityNamesByCode.put("9003", "南投县");
        cityNamesByCode.put("9004", "嘉义市");
        cityNamesByCode.put("9005", "彰化县");
        cityNamesByCode.put("9006", "新竹县");
        cityNamesByCode.put("9007", "澎湖县");
        cityNamesByCode.put("9008", "台东县");
        cityNamesByCode.put("9009", "宜兰县");
        cityNamesByCode.put("9010", "新北市");
        cityNamesByCode.put("9011", "基隆市");
        cityNamesByCode.put("9012", "屏东县");
        cityNamesByCode.put("9013", "嘉义县");
        cityNamesByCode.put("9014", "云林县");
        cityNamesByCode.put("9015", "花莲县");
        cityNamesByCode.put("9016", "台南市");
        cityNamesByCode.put("9017", "台中市");
        cityNamesByCode.put("9018", "新竹市");
        cityNamesByCode.put("9019", "高雄市");
        // Last entry. Once the static block completes, the map holds exactly the 388 keys inserted
        // above, and no other code in this class changes it.
        cityNamesByCode.put("9020", "苗栗县");
    }

    /**
     * Private and empty, so no instance can be created from outside the class and all use goes
     * through its static members.
     */
    private RegionCodes() {}
}
