package com.huawei.hiassistant.platform.base.report.offlinemode;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One report event kept while offline report mode is on: a row of kit_offline_report_info.
 */
@Entity(tableName = "kit_offline_report_info")
public class OfflineReportInfo {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int id;

    @ColumnInfo(name = "report_tool_type")
    private int reportToolType;

    @ColumnInfo(name = "type")
    private int type;

    @ColumnInfo(name = "is_realtime")
    private boolean isRealTime;

    @ColumnInfo(name = "event_id")
    private int eventId;

    @ColumnInfo(name = "contents")
    private String contents;

    @ColumnInfo(name = "point_status")
    private int pointStatus;

    @ColumnInfo(name = "point_time")
    private long pointTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getReportToolType() {
        return reportToolType;
    }

    public void setReportToolType(int reportToolType) {
        this.reportToolType = reportToolType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRealTime() {
        return isRealTime;
    }

    public void setRealTime(boolean isRealTime) {
        this.isRealTime = isRealTime;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public int getPointStatus() {
        return pointStatus;
    }

    public void setPointStatus(int pointStatus) {
        this.pointStatus = pointStatus;
    }

    public long getPointTime() {
        return pointTime;
    }

    public void setPointTime(long pointTime) {
        this.pointTime = pointTime;
    }
}
