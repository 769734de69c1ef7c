/*
 * Park event that carries a ParkCard record read from the database.
 */
package com.huawei.draleria.client.bean.park;

import app.card.park.ParkCard;

public class ParkDatabaseEvent extends ParkEventBase {
    private ParkCard databaseInfo;

    public ParkDatabaseEvent(ParkCard info) {
        // Five is ParkEventType.DATABASE_INFO.
        super(5);
        this.databaseInfo = info;
    }

    public ParkCard getDatabaseInfo() {
        return this.databaseInfo;
    }
}
