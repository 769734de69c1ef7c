/*
 * Tracks timing state for a measured interaction, alongside the session identifiers and the
 * per-event protocol it belongs to. Session and NetProtocol are fixed-key maps: their constructors
 * seed every key with a "NULL" or UNUSED default, and set only overwrites keys that already exist.
 * Data owns named TimeRecord objects, either SegmentRecord (one start/end pair) or DurationRecord
 * (its own span plus the durations of child records shared with other entries). Callers fill in
 * start, end or duration values through setSegmentState, call calculateAllSegmentStates, and then
 * read results with getSegmentState. A value of -1 means unset throughout.
 */
package com.huawei.hiassistant.platform.base.timedelay;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.timedelay.TimeDelayProperty.EventName;
import com.huawei.hiassistant.platform.base.timedelay.TimeDelayProperty.Identification;
import com.huawei.hiassistant.platform.base.timedelay.TimeDelayProperty.Name;
import com.huawei.hiassistant.platform.base.timedelay.TimeDelayProperty.Protocol;
import com.huawei.hiassistant.platform.base.timedelay.TimeDelayProperty.SegmentedDetailName;
import com.huawei.hiassistant.platform.base.timedelay.TimeDelayProperty.Time;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 时延数据结构体
 */
public class TimeDelayStructure {
    /**
     * 会话状态数据
     */
    public static class Session {
        /**
         * The constructor fixes this map's key set; set never adds keys, so only the eleven seeded
         * identifications can ever hold a value.
         */
        private Map<Identification, String> sessionStatesMap;
        /**
         * Guards reads and writes of sessionStatesMap in get and set.
         */
        private final Object objectLock = new Object();

        /**
         * Session
         */
        public Session() {
            // Every key starts as the string "NULL" rather than a null reference, so get always
            // returns a non-null string.
            this.sessionStatesMap = new HashMap<>();
            this.sessionStatesMap.put(Identification.APPID, "NULL");
            this.sessionStatesMap.put(Identification.SESSIONID, "NULL");
            this.sessionStatesMap.put(Identification.INTERACTIONID, "NULL");
            this.sessionStatesMap.put(Identification.TRANSLOCATIONID, "NULL");
            this.sessionStatesMap.put(Identification.RECOGNIZER, "NULL");
            this.sessionStatesMap.put(Identification.INTENTIONID, "NULL");
            this.sessionStatesMap.put(Identification.DEVICETYPE, "NULL");
            this.sessionStatesMap.put(Identification.STARTMODE, "NULL");
            this.sessionStatesMap.put(Identification.ISWARMSTART, "NULL");
            this.sessionStatesMap.put(Identification.DEVICEMODEL, "NULL");
            this.sessionStatesMap.put(Identification.FULLDUPLEXMODE, "NULL");
        }

        /**
         * 获取
         *
         * @param sessionName 会话枚举
         * @return 返回 会话名 从而获取对应的Value
         */
        public String get(Identification sessionName) {
            // The same "NULL" string is returned for a null key or an absent value, so callers
            // cannot tell these cases from an unset key.
            String value = "NULL";
            if (sessionName == null) {
                return value;
            }
            synchronized (objectLock) {
                if (sessionStatesMap.get(sessionName) != null) {
                    value = sessionStatesMap.get(sessionName);
                }
                return value;
            }
        }

        /**
         * 重置
         */
        public void reset() {
            // Each key is restored through set, which takes the lock once per key rather than
            // across the whole loop.
            for (Identification identification : this.sessionStatesMap.keySet()) {
                this.set(identification, "NULL");
            }
        }

        /**
         * set
         *
         * @param sessionName 会话枚举
         * @param value       插入值
         * @return Session 传入 会话枚举 将会话名对应的Value赋为该值。默认会话名 对应的Value为NULL
         */
        public Session set(Identification sessionName, String value) {
            // Null values are ignored, so a key is cleared by storing the "NULL" string, as reset
            // does.
            if (value == null || sessionName == null) {
                return this;
            }
            synchronized (objectLock) {
                // Keys not seeded by the constructor are silently dropped; this is still returned
                // so calls can be chained.
                if (this.sessionStatesMap.containsKey(sessionName)) {
                    this.sessionStatesMap.put(sessionName, value);
                }
            }
            return this;
        }
    }

    /**
     * 网络状态数据
     */
    public static class NetProtocol {
        /**
         * Holds exactly the three events seeded by the constructor; set never adds others.
         */
        private Map<EventName, Protocol> protolMap;
        private final Object objectLock = new Object();

        /**
         * NetProtocol
         */
        public NetProtocol() {
            // All three events default to UNUSED, which is also the value reset restores.
            this.protolMap = new HashMap<>();
            this.protolMap.put(EventName.TOKEN, Protocol.UNUSED);
            this.protolMap.put(EventName.EVENT, Protocol.UNUSED);
            this.protolMap.put(EventName.SPEECHRECOGNIZE, Protocol.UNUSED);
        }

        /**
         * 获取
         *
         * @param protocolName 协议枚举
         * @return Protocol 传入 协议枚举 从而获取对应的 Protocol对象
         */
        public Protocol get(EventName protocolName) {
            // UNUSED is returned for a null event or one without an entry, so get never returns
            // null.
            Protocol protocol = Protocol.UNUSED;
            if (protocolName == null) {
                return protocol;
            }
            synchronized (objectLock) {
                if (protolMap.get(protocolName) != null) {
                    protocol = protolMap.get(protocolName);
                }
            }
            return protocol;
        }

        /**
         * 重置
         */
        public void reset() {
            // Each entry goes back to UNUSED through set, with the lock taken separately for each
            // key.
            for (EventName sessionName : this.protolMap.keySet()) {
                this.set(sessionName, Protocol.UNUSED);
            }
        }

        /**
         * set
         *
         * @param protocolName 协议枚举
         * @param protocol 对同步协议描述
         * @return NetProtocol 传入有效参数 对协议枚举名对应的Protocol赋为该对象.默认协议名 对应的 Protocol为UNUSED.
         */
        public NetProtocol set(EventName protocolName, Protocol protocol) {
            // A null protocol is ignored; use UNUSED to clear an entry.
            if (protocol == null || protocolName == null) {
                return this;
            }
            synchronized (objectLock) {
                // Events outside the seeded three are ignored without error.
                if (this.protolMap.containsKey(protocolName)) {
                    this.protolMap.put(protocolName, protocol);
                }

            }

            return this;
        }
    }

    /**
     * 时间节点数据
     */
    public static class Data {
        /**
         * A LinkedHashMap keeps insertion order, so calculateAllSegmentStates visits child records
         * before the DurationRecords that sum them.
         */
        private Map<Name, TimeRecord> segmentStatesMap;

        /**
         * Free-form detail strings per detail name; unlike segmentStatesMap, this map is not
         * accessed under objectLock.
         */
        private Map<SegmentedDetailName, String> segmentStatesDetailMap;
        private final Object objectLock = new Object();

        /**
         * Data
         */
        public Data() {
            // The insertion order below matters: plain SegmentRecords go in first, so later
            // composites can look them up and are iterated after them.
            this.segmentStatesMap = new LinkedHashMap<>();
            this.segmentStatesDetailMap = new LinkedHashMap<>();
            /* 初始化 */
            this.segmentStatesMap.put(Name.T100, new SegmentRecord(Name.T100.getName()));
            this.segmentStatesMap.put(Name.T101, new SegmentRecord(Name.T101.getName()));
            this.segmentStatesMap.put(Name.T102, new SegmentRecord(Name.T102.getName()));
            this.segmentStatesMap.put(Name.T103, new SegmentRecord(Name.T103.getName()));
            this.segmentStatesMap.put(Name.T104, new SegmentRecord(Name.T104.getName()));
            this.segmentStatesMap.put(Name.T105, new SegmentRecord(Name.T105.getName()));
            this.segmentStatesMap.put(Name.T106, new SegmentRecord(Name.T106.getName()));
            this.segmentStatesMap.put(Name.T107, new SegmentRecord(Name.T107.getName()));
            this.segmentStatesMap.put(Name.T108, new SegmentRecord(Name.T108.getName()));
            this.segmentStatesMap.put(Name.T109, new SegmentRecord(Name.T109.getName()));
            this.segmentStatesMap.put(Name.T110, new SegmentRecord(Name.T110.getName()));

            this.segmentStatesMap.put(Name.T201, new SegmentRecord(Name.T201.getName()));
            this.segmentStatesMap.put(Name.T202, new SegmentRecord(Name.T202.getName()));

            this.segmentStatesMap.put(Name.T203, new SegmentRecord(Name.T203.getName()));
            this.segmentStatesMap.put(Name.T210, new SegmentRecord(Name.T210.getName()));

            this.segmentStatesMap.put(Name.T301, new SegmentRecord(Name.T301.getName()));
            this.segmentStatesMap.put(Name.T302, new SegmentRecord(Name.T302.getName()));
            this.segmentStatesMap.put(Name.T310, new SegmentRecord(Name.T310.getName()));

            this.segmentStatesMap.put(Name.T401, new SegmentRecord(Name.T401.getName()));
            this.segmentStatesMap.put(Name.T402, new SegmentRecord(Name.T402.getName()));
            this.segmentStatesMap.put(Name.T403, new SegmentRecord(Name.T403.getName()));
            this.segmentStatesMap.put(Name.T404, new SegmentRecord(Name.T404.getName()));
            this.segmentStatesMap.put(Name.T410, new SegmentRecord(Name.T410.getName()));
            this.segmentStatesMap.put(Name.T411, new SegmentRecord(Name.T411.getName()));

            this.segmentStatesMap.put(Name.T901, new SegmentRecord(Name.T901.getName()));
            this.segmentStatesMap.put(Name.T902, new SegmentRecord(Name.T902.getName()));

            // DurationRecords with no children, so calculate gives only their own end minus start
            // once both are set.
            this.segmentStatesMap.put(Name.T00101, new DurationRecord(Name.T00101.getName()));
            this.segmentStatesMap.put(Name.T00102, new DurationRecord(Name.T00102.getName()));
            this.segmentStatesMap.put(Name.T00103, new DurationRecord(Name.T00103.getName()));
            this.segmentStatesMap.put(Name.T00104, new DurationRecord(Name.T00104.getName()));
            this.segmentStatesMap.put(Name.T00105, new DurationRecord(Name.T00105.getName()));
            this.segmentStatesMap.put(Name.T00106, new DurationRecord(Name.T00106.getName()));

            // T002 has its own start and end pinned to 0, so its own span adds nothing and its
            // total is only the sum of its children. Example: T201 100..250 gives 150, T901 with
            // duration 40, and T210 300..320 gives 20, so T002 = 0 - 0 + 150 + 40 + 20 = 210.
            DurationRecord t002Record = new DurationRecord(Name.T002.getName());
            t002Record.set(Time.START, 0L).set(Time.END, 0L);
            // The children must already be in the map; a missing one would return null, and
            // addTimeRecord would skip it without error.
            t002Record.addTimeRecord(segmentStatesMap.get(Name.T201))
                    .addTimeRecord(segmentStatesMap.get(Name.T901))
                    .addTimeRecord(segmentStatesMap.get(Name.T210));
            this.segmentStatesMap.put(Name.T002, t002Record);
            DurationRecord t003Record = new DurationRecord(Name.T003.getName());
            t003Record.set(Time.START, 0L).set(Time.END, 0L);
            t003Record.addTimeRecord(segmentStatesMap.get(Name.T202))
                    .addTimeRecord(segmentStatesMap.get(Name.T203))
                    .addTimeRecord(segmentStatesMap.get(Name.T901))
                    .addTimeRecord(segmentStatesMap.get(Name.T210));
            this.segmentStatesMap.put(Name.T003, t003Record);
            // Unlike T002 and T003, T004 to T007 get no preset start and end, so each stays
            // invalid until the caller sets both. T202, T203 and T901 are the same objects shared
            // by several composites.
            this.segmentStatesMap.put(Name.T004, new DurationRecord(Name.T004.getName())
                    .addTimeRecord(segmentStatesMap.get(Name.T202))
                    .addTimeRecord(segmentStatesMap.get(Name.T203))
                    .addTimeRecord(segmentStatesMap.get(Name.T901)));
            this.segmentStatesMap.put(Name.T005, new DurationRecord(Name.T005.getName())
                    .addTimeRecord(segmentStatesMap.get(Name.T202))
                    .addTimeRecord(segmentStatesMap.get(Name.T203))
                    .addTimeRecord(segmentStatesMap.get(Name.T901)));
            // A childless DurationRecord placed between T005 and T006; only its own start and end
            // count.
            this.segmentStatesMap.put(Name.T00501, new DurationRecord(Name.T00501.getName()));
            this.segmentStatesMap.put(Name.T006, new DurationRecord(Name.T006.getName())
                    .addTimeRecord(segmentStatesMap.get(Name.T202))
                    .addTimeRecord(segmentStatesMap.get(Name.T203))
                    .addTimeRecord(segmentStatesMap.get(Name.T901)));
            this.segmentStatesMap.put(Name.T007, new DurationRecord(Name.T007.getName())
                    .addTimeRecord(segmentStatesMap.get(Name.T202))
                    .addTimeRecord(segmentStatesMap.get(Name.T203))
                    .addTimeRecord(segmentStatesMap.get(Name.T901)));
        }

        /**
         * 计算所有节点的差值
         */
        public void calculateAllSegmentStates() {
            // Calculation happens in map order, so each SegmentRecord's duration is computed
            // before any DurationRecord that includes it in its sum. The results from calculate
            // are discarded; read them later with getSegmentState.
            synchronized (objectLock) {
                for (TimeRecord timeRecord : this.segmentStatesMap.values()) {
                    timeRecord.calculate();
                }
            }
        }

        /**
         * 获取
         *
         * @param segmentName 时间节点名
         * @param valueName Value名
         * @return 返回 获取对应节点名的 对应Value
         */
        public long getSegmentState(Name segmentName, Time valueName) {
            // -1 is returned for null arguments or an unknown segment, which matches the unset
            // value of a TimeRecord field.
            long value = -1L;
            if (segmentName == null || valueName == null) {
                return value;
            }
            synchronized (objectLock) {
                if (this.segmentStatesMap.get(segmentName) != null) {
                    // TimeRecord.get also returns -1 for a Time whose name is not one of the three
                    // handled properties.
                    value = this.segmentStatesMap.get(segmentName).get(valueName);
                }
                return value;
            }
        }

        /**
         * set
         *
         * @param segmentName 时间节点名
         * @param valueName Value值
         * @param time set值
         * @return Data T301 T302 T310 T411 T902 只接受时长，将原来的值 与 即将插入的值相加
         */
        public Data setSegmentState(Name segmentName, Time valueName, long time) {
            if (segmentName == null || valueName == null) {
                return this;
            }
            synchronized (objectLock) {
                // A time of -1 is written directly for any segment and any field, so this clears a
                // value, even on the accumulating segments below.
                if (time == -1L) {
                    Optional.ofNullable(this.segmentStatesMap.get(segmentName))
                        .ifPresent(timeRecord -> timeRecord.set(valueName, time));
                    return this;
                }
                // These five segments only accumulate durations: any other field is refused. Each
                // call adds to the stored total. Example: setting DURATION to 30 and then 20
                // leaves duration 50, with start 0 and end 50.
                if (segmentName == Name.T301 || segmentName == Name.T302 || segmentName == Name.T310
                        || segmentName == Name.T411 || segmentName == Name.T902) {
                    if (valueName != Time.DURATION) {
                        return this;
                    }
                    Optional.ofNullable(this.segmentStatesMap.get(segmentName))
                        .ifPresent(timeRecord -> {
                            // When no duration is stored yet, the first value is stored as is
                            // instead of being added to the -1 sentinel.
                            if (timeRecord.get(Time.DURATION) != -1L) {
                                timeRecord.set(Time.DURATION, timeRecord.getDuration() + time);
                            } else {
                                timeRecord.set(valueName, time);
                            }
                        });
                } else {
                    // All other segments take the value as given, overwriting any earlier value of
                    // that field.
                    Optional.ofNullable(this.segmentStatesMap.get(segmentName))
                        .ifPresent(timeRecord -> timeRecord.set(valueName, time));
                }
            }

            return this;
        }

        /**
         * 设置节点详情，空值忽略
         */
        public void setSegmentStatesDetailMap(SegmentedDetailName detailName, String value) {
            // Null names and null or empty values are ignored, so a stored detail cannot be
            // cleared through this method.
            if (detailName == null) {
                return;
            }
            if (TextUtils.isEmpty(value)) {
                return;
            }
            this.segmentStatesDetailMap.put(detailName, value);
        }

        /**
         * 获取
         */
        public String getSegmentStatesDetailMap(SegmentedDetailName detailName) {
            // Returns an empty string for a name with no stored detail.
            return this.segmentStatesDetailMap.getOrDefault(detailName, "");
        }
    }

    /**
     * 时间节点
     */
    public abstract static class TimeRecord {
        /**
         * Used only as a label; lookups in Data go by the Name key, not by this string.
         */
        private String name;
        /**
         * All three timing fields use -1 to mean not set yet; reset restores that state.
         */
        private long start = -1L;
        private long end = -1L;
        private long duration = -1L;

        TimeRecord(String name) {
            this.name = name;
        }

        /**
         * 计算
         */
        public abstract long calculate();

        /**
         * 重置
         */
        public void reset() {
            this.start = -1L;
            this.end = -1L;
            this.duration = -1L;
        }

        /**
         * 是否有效
         */
        public boolean valid() {
            // A record is valid only when both ends are set and end is not earlier than start. A
            // zero-length span such as 0..0 counts as valid.
            return this.start != -1L && this.end != -1L && this.end >= this.start;
        }

        /**
         * 获取 getName
         */
        public String getName() {
            return this.name;
        }

        /**
         * 获取 getStart
         */
        public long getStart() {
            return this.start;
        }

        /**
         * 设置 setStart
         */
        public TimeRecord setStart(long start) {
            this.start = start;
            return this;
        }

        /**
         * 获取 getEnd
         */
        public long getEnd() {
            return this.end;
        }

        /**
         * 设置 setEnd
         */
        public TimeRecord setEnd(long end) {
            this.end = end;
            return this;
        }

        /**
         * 获取 Duration
         */
        public long getDuration() {
            return this.duration;
        }

        /**
         * 设置 setDuration
         */
        public TimeRecord setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * set
         */
        public TimeRecord set(Time valueName, long time) {
            // A null Time or a Time with an empty name is ignored without error, and this is
            // returned for chaining.
            if (valueName == null || TextUtils.isEmpty(valueName.getName())) {
                return this;
            }
            String property = valueName.getName();
            // Dispatch is on the Time's name string, so only the names "startTime", "endTime" and
            // "duration" have an effect.
            switch (property) {
                case "startTime":
                    this.start = time;
                    break;
                case "endTime":
                    this.end = time;
                    break;
                case "duration":
                    this.duration = time;
                    // Setting a duration also sets start to 0 and end to the duration. This makes
                    // the record valid, and recalculating it gives the same value back.
                    this.start = 0L;
                    this.end = time;
                    break;
                    /* 其他直接略过，不做任何操作即可 */
                default:
                    break;
            }
            return this;
        }

        /**
         * get
         */
        public long get(Time valueName) {
            // -1 is returned for a null or unnamed Time and for any name other than the three
            // handled ones.
            if (valueName == null || TextUtils.isEmpty(valueName.getName())) {
                return -1L;
            }
            long value = -1L;
            String property = valueName.getName();
            switch (property) {
                case "startTime":
                    value = this.start;
                    break;
                case "endTime":
                    value = this.end;
                    break;
                case "duration":
                    value = this.duration;
                    break;
                default:
                    break;
            }
            return value;
        }
    }

    /**
     * 时间节点为时延的大节点，需由多个TimeRecord组成
     */
    public static class DurationRecord extends TimeRecord {
        /**
         * Child records are held by reference, and several composites may hold the same child
         * object.
         */
        private List<TimeRecord> durationList;

        DurationRecord(String name) {
            super(name);
            this.durationList = new ArrayList<>();
        }

        /**
         * addTimeRecord
         */
        public DurationRecord addTimeRecord(TimeRecord timeRecord) {
            if (timeRecord == null) {
                return this;
            }
            this.durationList.add(timeRecord);
            return this;
        }

        /**
         * 重置
         */
        @Override
        public void reset() {
            // Restores this record's own fields to -1. For T002 and T003 this undoes their preset
            // start and end of 0.
            super.reset();
            if (this.durationList.isEmpty()) {
                return;
            }
            // Children are reset too. A child shared with another composite is therefore cleared
            // for that composite as well.
            for (TimeRecord record : durationList) {
                record.reset();
            }
        }

        /**
         * 是否有效
         */
        @Override
        public boolean valid() {
            // A child whose duration is still -1 must have a valid start/end pair. A child that
            // already has a duration passes without its start and end being checked.
            for (TimeRecord record : this.durationList) {
                if (record.getDuration() == -1L) {
                    if (record.valid()) {
                        continue;
                    }
                    return false;
                }
            }
            // The composite's own start and end must also form a valid pair, which is why T002 and
            // T003 pin both to 0.
            return super.valid();
        }

        /**
         * 计算
         */
        @Override
        public long calculate() {
            if (!this.valid()) {
                return -1L;
            }

            // The sum uses each child's stored duration, not a fresh calculation, so children must
            // be calculated first, as the map order in calculateAllSegmentStates ensures.
            long duration = 0L;
            for (TimeRecord record : this.durationList) {
                duration += record.getDuration();
            }

            // The total is this record's own span plus all child durations. Example: own span
            // 500..900 and children 150 and 40 give 400 + 190 = 590.
            super.setDuration(super.getEnd() - super.getStart() + duration);
            return super.getDuration();
        }
    }

    /**
     * 单独的时间节点，只由一对时间戳组成
     */
    public static class SegmentRecord extends TimeRecord {
        /**
         * Stores and returns end minus start when the pair is valid. Otherwise it returns -1 and
         * leaves any earlier duration unchanged.
         */
        @Override
        public long calculate() {
            if (!super.valid()) {
                return -1L;
            }
            // valid has already ensured end >= start, so the stored duration is never negative.
            super.setDuration(super.getEnd() - super.getStart());
            return super.getDuration();
        }

        /**
         * Only code in this package can create these records; Data creates them.
         */
        SegmentRecord(String name) {
            super(name);
        }
    }
}
