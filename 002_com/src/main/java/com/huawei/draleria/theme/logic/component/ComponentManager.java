package com.huawei.draleria.theme.logic.component;

import android.view.View;
import android.widget.ImageView;

import com.huawei.draleria.base.systemui.dock.DockState;

import app.util3.DraleRiaLog;

import java.util.List;

import app.status.ThirdPartyAppStatusManager;

/**
 * manage state of display component
 *
 */
public class ComponentManager  {

    /**
     * Created lazily; getInstance is synchronized so concurrent first calls share one instance.
     */
    private static ComponentManager instance;

    private CardsAdapter cardsAdapter;

    private List<View> cardViewList;

    private ImageView imageView;

    /**
     * Starts at 0 until setDockState is called; read and written under this instance's lock.
     */
    private int state;

    private ComponentManager() {}

    /**
     * 获取实例类
     * @return ComponentManager 实例
     */
    public static synchronized ComponentManager getInstance() {
        if (instance == null) {
            instance = new ComponentManager();
        }
        return instance;
    }

    /**
     * get state by component
     * @return state
     */
    public synchronized int getState() {
        DraleRiaLog.info(":Theme ComponentManager ", "get state value is : " + state);
        return state;
    }

    /**
     * 设置dock状态，当前状态和传入状态相同的时候通知
     * @param state 状态值
     */
    public synchronized void setDockState(int state) {
        DraleRiaLog.info(":Theme ComponentManager ", "set dock state value : " + state);
        // Notifies only when the new value equals the stored one; a changed value is stored
        // without notifying and is reported on the next identical call.
        if (this.state == state) {
            ThirdPartyAppStatusManager.getInstance().notifyDockState(DockState.getDockState(state));
        }
        this.state = state;
    }

    /**
     * set card adapter
     * @param cardsAdapter adapter
     */
    public void setCardsAdapter(CardsAdapter cardsAdapter) {
        this.cardsAdapter = cardsAdapter;
    }

    /**
     * 设置卡片列表
     * @param cards cards
     */
    public void setCardViewList(List<View> cards) {
        this.cardViewList = cards;
    }

    /**
     * set image view for dock
     * @param imageView image
     */
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * 卡片适配器
     */
    public interface CardsAdapter {
        /**
         * 获取卡片列表
         * @return 卡片列表
         */
        List<View> getCurrentCardViewList();

        /**
         * 通知刷新卡片
         */
        void notifyDataChanged();
    }
}
