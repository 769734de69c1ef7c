/*
 * Base for a card client that never builds its own view, because createCardView() does nothing,
 * and that reports itself as not shown. Its flat card data is a deep copy of the whole params
 * rather than the assembled Bundle. Subclasses supply another client through getRealityClient().
 */
package com.huawei.draleria.launcher.card.cardfwk.base;

import android.os.Bundle;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.DrasaFenView;

import java.util.Optional;

/**
 * 一套多的卡片控制基类
 */
public abstract class AbstractMultiDrasaFenDataClient extends AbstractDrasaFenDataClient {
    public abstract Optional<AbstractDrasaFenDataClient> getRealityClient();

    @Override
    protected AbstractDrasaFenView getNewCardView(DefaultCardLayoutAttr defaultCardLayoutAttr) {
        // Falls back to the application context when no car display context was found in init().
        return new DrasaFenView(this.mCarContext == null ? CarApplication.getAppContext() : this.mCarContext, this,
                defaultCardLayoutAttr);
    }

    @Override
    public boolean canShow() {
        return false;
    }

    @Override
    protected Bundle getNewBundle() {
        return getParams();
    }

    @Override
    public void createCardView(DefaultCardLayoutAttr defaultCardLayoutAttr) {
        // no implementation
    }
}
