/*
 * Keeps a process-wide list of Message2 definitions built from the text templates in
 * loadDefinitions, and hands out copies of them. Lookups by name (findByName, idByName) and by
 * numeric id (parse) scan that list in order, so loadDefinitions must run first; before it,
 * messages is null and every lookup yields null or 0. parse and parseAll turn received bytes into
 * filled Message2 copies, falling back to the msg.unknown template for ids not in the list.
 * nextSequence supplies the request numbers used by RequestDispatcher.
 */
package com.ez08.support.data2;

import com.ez08.support.view.Blob;
import com.ez08.support.view.ByteReader;

import java.util.HashMap;
import java.util.Vector;

// 内置的消息定义注册表
public final class MessageRegistry {
    /**
     * Last number handed out by nextSequence; it starts at 101 and moves in steps of 2, so every
     * value returned is odd.
     */
    private static int sequence = 101;
    private static int baseSequence = 100;
    /**
     * Registered Message2 templates in load order; null until loadDefinitions first runs.
     */
    private static Vector messages;
    private static HashMap cacheMap = new HashMap();

    /**
     * Advances by 2 and returns the new value, so the first call gives 103, then 105, 107 and so
     * on. When the addition overflows past Integer.MAX_VALUE the value turns negative and is reset
     * to 101, which is then returned, so results are always positive.
     */
    public static int nextSequence() {
        sequence = sequence + 2;
        if (sequence < 0) {
            sequence = 101;
        }
        return sequence;
    }

    /**
     * Case-insensitive linear search by name that returns the result of copy() on the first match
     * rather than the registered template itself. Gives null when definitions are not loaded or
     * nothing matches, including for a null name, since equalsIgnoreCase(null) is false.
     */
    public static Message2 findByName(String messagename) {
        if (messages != null) {
            int i = 0;
            while (i < messages.size()) {
                Message2 message2 = ((Message2) messages.elementAt(i));
                if (message2.getMessageName().equalsIgnoreCase(messagename)) {
                    return message2.copy();
                } else
                    i++;
            }
        }
        return null;
    }

    /**
     * Decodes one encoded message: the reader yields a leading int id, the template with that id
     * is copied, and mergeFrom reads the remaining fields from the same reader. Returns null for
     * null input, when mergeFrom reports false, or when any exception is thrown while reading.
     */
    public static Message2 parse(byte[] b) {
        if (b == null)
            return null;
        ByteReader d = ByteReader.of(b, b.length);
        int id = 0;
        Message2 msg = null;
        try {
            id = d.readInt();
            // Id 0 is never looked up, so it goes straight to the msg.unknown fallback below, like
            // any id with no registered template.
            if (messages != null && id != 0) {
                int i = 0;
                while (i < messages.size()) {
                    Message2 message2 = ((Message2) messages.elementAt(i));
                    if (message2.getMessageId() == id) {
                        msg = message2.copy();
                        break;
                    } else
                        i++;
                }
            }
            if (msg != null) {
                // mergeFrom continues from where readInt left the reader, just past the id; a
                // false result discards the copy.
                if (!msg.mergeFrom(d))
                    msg = null;
            } else {
                // Unregistered ids keep their data: the whole input array, id included, goes into
                // the single bytes field value of a msg.unknown copy. If msg.unknown itself is not
                // registered the result is null.
                msg = findByName("msg.unknown");
                if (msg != null)
                    msg.findField("value").setBytes(b);
                else
                    msg = null;
            }

        } catch (Exception e) {
            // Any read or merge failure is printed and turns into a null result instead of
            // propagating to the caller.
            e.printStackTrace();
            msg = null;
        }

        return msg;
    }


    /**
     * Returns the id of the first definition whose name matches ignoring case, or 0 when nothing
     * matches. 0 is also returned without searching for a null or empty name, for "unknown" in any
     * case, or when definitions are not loaded.
     */
    public static int idByName(String msgName) {
        int msgId = 0;
        if (messages == null || msgName == null || msgName.equalsIgnoreCase("unknown") || msgName.equals(""))
            return msgId;

        for (int i = 0; i < messages.size(); i++) {
            Message2 m = (Message2) messages.elementAt(i);
            if (m.getMessageName().equalsIgnoreCase(msgName)) {
                msgId = m.getMessageId();
                break;
            }
        }
        return msgId;
    }

    /**
     * Rebuilds the registry from the built-in definition strings. Existing entries are cleared
     * first. Each definition is then parsed into a Message2 and either replaces the entry of the
     * same name or is appended. Always returns true.
     */
    public static boolean loadDefinitions() {
        if (messages != null){
            messages.clear();
        }

        // Only slots 0 to 31 are filled and the loop below reads exactly those 32, so a new
        // definition needs both a new slot and a larger loop bound; a null slot inside the bound
        // would throw at indexOf.
        String[] s = new String[100];
        // Each entry has the form message name(id){field list}; the loop below cuts it at '}' and
        // hands that fragment to the Message2 constructor, which supplies the name and id the
        // entry is keyed on.
        s[0] = "message msg.intent(201){required int32 sn = 1;required string tid = 2;required string action = 3;required string componentname = 4;optional string category = 5;required string uri = 6;optional int32  flags = 7;repeated keyvalue extra = 8;required int32  encflags = 9;required int32  actionid = 10;required string  cid = 11;}";
        // Fallback template for parse: its one bytes field value receives the raw bytes of any
        // message whose id is not registered.
        s[1] = "message msg.unknown(202){required bytes  value = 1;}";
        s[2] = "message msg.secu.priceunit(1001){required int64  time = 1;required string secucode = 2;required string secuname = 3;required int32 preclose = 4;required sint32 open = 5;required sint32 current = 6;required sint32 highest = 7;required sint32 lowest = 8;required int64 amount = 9;required int64 volume = 10;required sint32 volratio = 11;required sint32 comratio = 12;required sint32 combalance = 13;required int32 handnum = 14;required int32 exratio = 15;required sint32 peratio = 16;required int32 pbratio = 17;}";
        s[3] = "message msg.secu.buysellunit(1002){required int64  time = 1;required string secucode = 2;required string secuname = 3;required int32 preclose = 4;required sint32 buy1price = 5;required int32 buy1volume = 6;required sint32 buy2price = 7;required int32 buy2volume = 8;required sint32 buy3price = 9;required int32 buy3volume = 10;required sint32 buy4price = 11;required int32 buy4volume = 12;required sint32 buy5price = 13;required int32 buy5volume = 14;required sint32 sell1price = 15;required int32 sell1volume = 16;required sint32 sell2price = 17;required int32 sell2volume = 18;required sint32 sell3price = 19;required int32 sell3volume = 20;required sint32 sell4price = 21;required int32 sell4volume = 22;required sint32 sell5price = 23;required int32 sell5volume = 24;}";
        s[4] = "message msg.secu.klineunit(1003){required int64 timespan = 1;required int32 open = 2;required sint32 high = 3;required sint32 low = 4;required sint32 close = 5;required int64 amount = 6;required int64 volume = 7;}";
        // Repeats msg.secu.klineunit as its data field, a definition registered by the earlier
        // slot 4; the price and buysell lists that follow likewise repeat units from slots 2 and
        // 3.
        s[5] = "message msg.secu.kline(2002){required string secucode = 1;required string secuname = 2;required string markettime = 3;required int32 klinetype = 4;required int64 starttime = 5;required int32 preclose = 6;repeated msg.secu.klineunit data = 7;}";
        s[6] = "message msg.secu.price(2003){repeated msg.secu.priceunit data = 1;}";
        s[7] = "message msg.secu.buysell(2004){repeated msg.secu.buysellunit data = 1;}";
        s[8] = "message msg.secu.detail(2005){required string secucode = 1;required string secuname = 2;required int32 preclose = 3;required int32 stimestart = 4;repeated int32 stime = 5;repeated sint32 price = 6;repeated int32 volume = 7;}";
        s[9] = "message msg.quote.change(2006){required int64 time = 1;repeated String secucodes = 2;}";
        s[10] = "message msg.quote.subscribeunit(2007){required int64 time = 1;required String secucode = 2;required int32 timeout = 3;}";
        s[11] = "message msg.quote.subscribe(2008){required string tid = 1;repeated msg.quote.subscribeunit data = 2;}";
        s[12] = "message msg.auth.tidinfo(2009){required string tid = 1;required string cid = 2;required string os = 3;required string osver = 4;required string tver = 5;required int32  state = 6;required string wifiMacAddr = 7;required string imei = 8;required string appName = 9;required string domain = 10;}";
        s[13] = "message msg.secu.ctcunit(2010){required string secucode = 1;required string secuname = 2;required int32  secutype = 3;required string namepinyin = 4;required int32 pricep = 5;required int32 pricesp = 6;required int32 sharesperlot = 7;required int32 volumesunit = 8;required int32  modifytype = 9;}";
        s[14] = "message msg.secu.codetablechange(2011){required int32 id = 1;required int32 time = 2;repeated msg.secu.ctcunit  data = 3;}";
        s[15] = "message msg.secu.codetablec(2012){required string secucode = 1;required string secuname = 2;required int64  secunumall = 3;required int64  secunuma = 4;required int64  secunumb = 5;required int64  secunumh = 6;required int32  secutype = 7;required string namepinyin = 8;required int32 pricep = 9;required int32 pricesp = 10;required int32 sharesperlot = 11;required int32 volumesunit = 12;required keyvalue divisions = 13;required sint32 eps = 14;required sint32 pps = 15;required sint32 avps = 16;required int64 outshares = 17;}";
        s[16] = "message msg.info.detail(2013){required string infoid = 1;required int64 time = 2;required string title = 3;required string source = 4;required string content = 5;required bytes image = 6;required string type = 7;required string keys = 8;required string imageid = 9;}";
        s[17] = "message msg.info.excerpt(2014){required string infoid = 1;required int64 time = 2;required string  title = 3;required string  source = 4;required string  excerpt = 5;required bytes  image = 6;required string imageid = 7;}";
        s[18] = "message msg.secu.mline(2015){required string secucode = 1;required string secuname = 2;required int32  preclose = 3;required int64  prevolume = 4;required int32  startindex = 5;repeated sint32 prices = 6;repeated sint64 volumes = 7;}";
        s[19] = "message msg.info.comment(2016){required string comid = 1;required int64 time = 2;required string comtitle = 3;required string cid = 4;required string name = 5;required string text = 6;required string targtype = 7;required string targid = 8;required int32 support = 9;required int32 against = 10;}";
        s[20] = "message msg.info.section(2017){required string sectionid = 1;required string title = 2;required string source = 3;required bytes image = 4;repeated msg.info.excerpt excerpts = 5;required int32 showmode = 6;required string imageid = 7;}";
        s[21] = "message msg.user.pubinfo(2018){required string cid = 1;required string name = 2;required int32 sex = 3;required string mobile = 4;required string oid = 5;required string oidname = 6;required string bid = 7;required string bidname = 8;required bytes image = 9;required string country = 10;required boolean online = 11;required boolean cancall = 12;required string actor = 13;required boolean verify = 14;required string certa = 15;required string certb = 16;required string brief = 17;required string imageid = 18;required int32 support = 19;required int32 against = 20;required string province = 21;required string city = 22;required boolean iscs = 29;required string state = 30;}";
        s[22] = "message msg.trade.data(2019){required string customerid = 1;required string custname = 2;required string accountid = 3;required string accountid = 3;required string shareholderid = 4;required string fundacctid = 5;required string bankacctid = 6;required string accounttype = 7;required string exchangetype = 8;required string pwdtype = 9;required string tradepwd = 10;required string acctpwd = 11;required string fundpwd = 12;required string bankpwd = 13;required string oldpwd = 14;required string newpwd = 15;required string commpwd = 16;required string dynamicpwd = 17;required string currencyid = 18;required string orgid = 19;required string branchid = 20;required string broker = 21;required string ordertype = 22;required string busintype = 23;required string tradetype = 24;required string secucode = 25;required string secuname = 26;required string tradedate = 27;required string deliverydate = 28;required string commission = 29;required string stamptax = 30;required string transferfee = 31;required string orderqty = 32;required string orderprice = 33;required string ordermoney = 34;required string ordertime = 35;required string orderno = 36;required string businqty = 37;required string businprice = 38;required string businmoney = 39;required string busintime = 40;required string busindate = 41;required string businno = 42;required string businnum = 43;required string withdrawqty = 44;required string withdrawtime = 45;required string withdrawflag = 46;required string sharesamount = 47;required string sharesenable = 48;required string maketvalue = 49;required string currentcost = 50;required string costprice = 51;required string buyqty = 52;required string sellqty = 53;required string enablemoney = 54;required string occurmoney = 55;required string remainmoney = 56;required string frozenamt = 57;required string fundcode = 58;required string bankid = 59;required string bankname = 60;required string returncode = 61;required string returninfo = 62;required string reporttime = 63;required string orderstatus = 64;required string begindate = 65;required string enddate = 66;required string querycount = 67;required string querystr = 68;required string serialnum = 69;required string transferamt = 70;required string poststr = 71;required string sort = 72;required string tips = 73;required string transferstatus = 74;required string brokerid = 75;required string brokername = 76;required string telphone = 77;required string branchname = 78;required string area = 79;}";
        s[23] = "message msg.info.stockpool(2020){required int64 time = 1;required string poolid = 2;required string poolname = 3;required int32 follow = 4;repeated string secucodes = 5;required string poolintro = 6;required bytes image = 7;required string imageid = 8;}";
        s[24] = "message msg.user.pubdetail(2021){required string cid = 1;required string name = 2;required int32 sex = 3;required string mobile = 4;required string oid = 5;required string oidname = 6;required string bid = 7;required string bidname = 8;required bytes image = 9;required string country = 10;required boolean online = 11;required boolean cancall = 12;required string actor = 13;required boolean verify = 14;required string certa = 15;required string certb = 16;required string brief = 17;required string imageid = 18;required int32 support = 19;required int32 against = 20;required string province = 21;required string city = 22;required boolean isfriend = 23;required boolean isappoint = 24;required boolean isblock = 25;required boolean isfollow = 26;required boolean isappointed = 27;required boolean isfollowed = 28;required boolean iscs = 29;required string state = 30;}";
        s[25] = "message msg.model.range(3007){required string id = 1;required int32 type = 2;required int64 min = 3;required int64 max = 4;}";
        s[26] = "message msg.auth.oidinfo(3002){required string oid = 1;required string name = 2;required string keywords = 3;required bytes image = 4;required string intro = 5;required string bids = 6;required string state = 7;required string imageid = 8;required string callCenterTel = 10;repeated keyvalue extra = 20;}";
        s[27] = "message msg.auth.branchinfo(3003){required string oid = 1;required string bid = 2;required string name = 3;required string keywords = 4;required bytes image = 5;required string intro = 6;required string state = 7;required string imageid = 8;required string cids = 10;required string callCenterTel = 11;repeated keyvalue classes = 12;required string adimageids = 13;required string addr = 14;required double lat = 15;required double lng = 16;repeated keyvalue extra = 20;}";
        s[28] = "message msg.infopublish.detail(3004){required string infoid = 1;required int64 time = 2;required string editor = 3;required int64 pubtime = 4;required string publisher = 5;required string title = 6;required string source = 7;required string content = 8;required bytes image = 9;required string sectionid = 10;required string keys = 11;required int32 state = 12;}";
        s[29] = "message msg.push.detail(3005){required string infoid = 1;required int64 time = 2;required string editor = 3;required int64 pubtime = 4;required string publisher = 5;required string title = 6;required string source = 7;required string content = 8;required bytes image = 9;required string oid = 10;required int32 state = 11;required string target = 12;required int64 pushSTime = 13;required int64 pushETime = 14;required bytes audio = 15;required string audiourl = 16;required bytes vedio = 17;required string vediourl = 18;required bytes view = 19;required bytes operate = 20;required bytes buttons = 21;}";
        s[30] = "message msg.car.info(3008){required string uid = 1;required string 4sbid = 3;required string licence = 4;required string brand = 5;required string series = 6;required string model = 7;required int64 year = 8;required string vin = 9;required string protocol = 10;required string cali = 11;required string obdFeature = 12;required int32 mset = 13;required int32 cact = 14;required int32 mact = 15;required string dtcs = 16;required string frozen = 17;required string obdData = 18;required int32 maintenance = 19;required int64 insurance = 20;required string remind = 21;required int64 remindTime = 22;required string remindSrc = 23;required int64 updateTime = 24;required int64 ver = 25;required boolean del = 26;}";
        s[31] = "message msg.car.report(3009){required string uid = 1;required string carid = 2;required string licence = 3;required string brand = 4;required string series = 5;required string model = 6;required string vin = 7;required int64 testTime = 8;required int32 testType = 9;required string testTitle = 10;required int32 mset = 11;required int32 water = 12;required int32 speed = 13;required int32 engineSpeed = 14;required string dtcs = 15;required string obdData = 16;required bytes obdDataByte = 17;required string conclusion = 18;required string conclusionSrc = 19;required int64 conclusionTime = 20;required int64 ver = 21;required boolean del = 22;required string 4sbid = 23;required int64 updateTime = 24;}";

        for (int cou = 0; cou < 32; cou++) {
            String string = s[cou];
            // Created lazily on the first load; on later loads the Vector cleared above is
            // refilled.
            if (messages == null)
                messages = new Vector();
            // A string may hold several definitions: "a{x}b{y}" gives the fragments "a{x}" and
            // "b{y}", and text after the last '}' is ignored. The loop also stops if '}' is the
            // first character, since index must be greater than 0.
            int index = string.indexOf('}');
            int start = 0;
            // 每个以 '}' 结尾的片段是一条消息定义，同名定义会被替换
            while (index > 0) {
                Message2 msg = new Message2(string.substring(start, index + 1));
                // Fragments that yield no name or an id of 0 are dropped without error.
                if (msg.getMessageName() != null && msg.getMessageId() != 0) {
                    int i = 0;
                    for (; i < messages.size(); i++) {
                        Message2 message = (Message2) messages.get(i);
                        // Names are compared case-sensitively here, while findByName ignores case,
                        // so two names differing only by case are both kept and lookups return the
                        // earlier one.
                        if (message.getMessageName().equals(msg.getMessageName())) {
                            // A later definition with the same name takes the earlier one's
                            // position instead of being appended.
                            messages.set(i, msg);
                            break;
                        }
                    }
                    // i reaches the size only when the loop ran to the end without a match.
                    if (i >= messages.size()) {
                        messages.add(msg);
                    }
                }
                // The next search starts just past this '}', so each fragment begins right after
                // the previous one ends.
                start = index + 1;
                index = string.indexOf('}', start);
            }
        }

        return true;
    }

    /**
     * 拆分ua
     * */
    public static Message2[] parseAll(byte[] ua) {
        // ua.length is read before the try block, so ua must not be null.
        ByteReader bd = ByteReader.of(ua,ua.length);
        Message2[] msgs = null;
        try {
            int msgsCount = bd.readInt();
            // 每条消息至少占用一个字节，数量不可能超过数据长度
            if (msgsCount > ua.length) {
                return null;
            }
            // A count of zero or less returns null, the same result as a failure, not an empty
            // array.
            if(msgsCount > 0){
                msgs = new Message2[msgsCount];
            }else {
                return msgs;
            }

            for (int i = 0; i < msgsCount; i++) {
                // Each blob is decoded on its own by parse, which catches its own exceptions, so
                // one bad blob only leaves a null slot; an exception thrown by readBlob itself
                // discards the whole array.
                Blob blob = bd.readBlob();
                if(blob!= null && !blob.isEmpty()){
                    msgs[i] = parse(blob.bytes());
                }else{
                    msgs[i] = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgs = null;
        }
        return msgs;
    }

}
