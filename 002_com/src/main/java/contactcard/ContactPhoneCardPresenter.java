/*
 * Presents a contacts card. It keeps the contact list, reloads it through a controller, and turns
 * taps into permission requests whose grant then dials a contact, opens the contacts app or
 * forwards a voice command. The constructor registers the presenter through
 * IBaseController.create, and onControllerInit must supply an IContactsController before
 * initPresenter or refreshContacts can do anything. A reload runs updateRunnable through the
 * controller's asyncDoContactsTask; the runnable refills the list and posts message 10001 to
 * UpdateHandler, which asks each ViewChangeListener to update on the main thread. A click stores
 * the view, its tag and, for a row, the contact, and onPermissionAgree reads them back when
 * request code 5 is granted.
 */
package contactcard;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.huawei.draleria.client.control.phone.IContactsController;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.mobile.split.cardview.ViewChangeListener;
import com.huawei.hicar.mobile.split.cardview.BaseCardPresenter;
import com.huawei.draleria.mobile.split.cardview.contact.IContactPresenter;
import com.huawei.draleria.mobile.utils.ConstantUtils.CardType;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;
import com.huawei.draleria.mobile.utils.PermissionReqUtils.Type;
import com.huawei.draleria.mobile.voice.PhoneFloatWindowManager;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.contact.ContactUtil;
import app.view.ViewUtils;
import cardmodel.AppCardItem;
import notification.data.BitmapItemData;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactPhoneCardPresenter extends BaseCardPresenter implements IContactPresenter {
    /**
     * Copy-on-write, so grid building and click checks can read the list while updateRunnable
     * refills it. Clear and addAll are two separate steps, so a reader between them sees an empty
     * list.
     */
    private CopyOnWriteArrayList<AppCardItem> contactList = new CopyOnWriteArrayList();
    private IContactsController contactsController;
    /**
     * The last tapped view and contact are kept until the next tap, so onPermissionAgree can act
     * on them after the permission request returns.
     */
    private View clickView;
    private AppCardItem clickItem;
    /**
     * The no-argument Handler constructor binds this handler to the looper of the thread that
     * constructs the presenter.
     */
    private Handler handler = new UpdateHandler();
    private Runnable updateRunnable = () -> {
        DraleRiaLog.debug("ContactPhoneCardPresenter ", "updateContactsRunnable");
        if(this.contactList == null) {
            DraleRiaLog.warn("ContactPhoneCardPresenter ", "ContactList null");
        } else {
            List newList = ContactUtil.getContactsList();
            DraleRiaLog.debug("ContactPhoneCardPresenter ", "updateContactsRunnable::newList size: " + newList.size());
            // The list is refilled in place; the field itself never changes, so any earlier
            // reference to it sees the new contents.
            this.contactList.clear();
            this.contactList.addAll(newList);
            if(this.handler != null) {
                // 10001 is the only what value that UpdateHandler acts on.
                Message message = this.handler.obtainMessage(10001);
                this.handler.sendMessage(message);
            }
        }
    };

    /**
     * contactsController stays null until onControllerInit receives an IContactsController.
     */
    public ContactPhoneCardPresenter() {
        IBaseController.create(this, CardType.CONTACTS);
    }

    /**
     * The tag records what was tapped: a view-name String for a button, or an Integer position for
     * a contact row. onPermissionAgree branches on the tag's type.
     */
    private void setClickView(View view, Object tag) {
        if(view == null) {
            DraleRiaLog.warn("ContactPhoneCardPresenter ", "setClickView::view null");
        } else {
            this.clickView = view;
            this.clickView.setTag(tag);
        }
    }

    @Override
    public void clickEvent(View view, String viewName) {
        DraleRiaLog.debug("ContactPhoneCardPresenter ", "clickEvent: " + viewName);
        if(view == null) {
            DraleRiaLog.warn("ContactPhoneCardPresenter ", "null view");
        } else {
            this.setClickView(view, viewName);
            // Tapping the card body opens contacts at once if the contacts permission is already
            // held; otherwise it requests that permission. The call button always goes through a
            // permission request. Each request uses code 5, and its follow-up happens in
            // onPermissionAgree.
            switch(viewName) {
            case "content_root_layout":
                if(PermissionReqUtils.hasContactsPermissions()) {
                    ContactUtil.openContactApp();
                    return;
                }

                this.requestPermission(Type.CONTACTS, 5);
                return;
            case "tv_call_two":
                this.requestPermission(Type.CALL_SOMEONE_BY_VOICE, 5);
            default:
                return;
            }
        }
    }

    @Override
    public void destoryPresenter() {
        // Only the controller's handler is torn down; the contact list and the stored click state
        // are left as they are.
        DraleRiaLog.debug("ContactPhoneCardPresenter ", "destoryPresenter");
        if(this.contactsController != null) {
            this.contactsController.destoryContactsHandler();
        }

    }

    @Override
    public void destroy(ViewChangeListener listener) {
        DraleRiaLog.debug("ContactPhoneCardPresenter ", "destroy");
        super.destroy(listener);
    }

    @Override
    public void init(ViewChangeListener listener) {
        DraleRiaLog.debug("ContactPhoneCardPresenter ", "init");
        super.init(listener);
    }

    @Override
    public void initPresenter() {
        // Without a controller this only logs, and no contacts are loaded. With a controller,
        // initContactsHandler is called before the first load is queued through
        // asyncDoContactsTask.
        if(this.contactsController == null) {
            DraleRiaLog.warn("ContactPhoneCardPresenter ", "initPresenter::ContactsController null");
        } else {
            DraleRiaLog.debug("ContactPhoneCardPresenter ", "initPresenter");
            this.contactsController.initContactsHandler();
            this.contactsController.asyncDoContactsTask(this.updateRunnable);
        }
    }

    @Override
    public void itemClickEvent(View view, int position) {
        // Example: with three contacts, position 2 passes, and after the call permission is
        // granted the third contact's subtitle is dialled. Position 3 or -1 is rejected before any
        // click state changes.
        if(view == null) {
            DraleRiaLog.warn("ContactPhoneCardPresenter ", "itemClickEvent::view null");
        } else if(!this.isItemClickValid(position)) {
            DraleRiaLog.warn("ContactPhoneCardPresenter ", "itemClickEvent::isItemClickValid false");
        } else {
            // getContactItem checks the bounds again on a snapshot, so a list that shrinks between
            // the check above and this read yields null instead of throwing. onPermissionAgree
            // then logs and stops.
            this.clickItem = this.getContactItem(position);
            this.setClickView(view, Integer.valueOf(position));
            this.requestPermission(Type.CALL, 5);
        }
    }

    @Override
    public void onControllerInit(IBaseController controller) {
        if(!(controller instanceof IContactsController)) {
            DraleRiaLog.warn("ContactPhoneCardPresenter ", "onControllerInit::Not IContactsController");
        } else {
            this.contactsController = (IContactsController)controller;
        }
    }

    @Override
    public void onPermissionAgree(int requestCode) {
        DraleRiaLog.debug("ContactPhoneCardPresenter ", "onPermissionAgree");
        super.onPermissionAgree(requestCode);
        // Only code 5 is acted on, which is the code every request in this class uses. An Integer
        // tag means a contact row, and a String tag means a named button.
        if(requestCode == 5) {
            if(this.clickView == null) {
                DraleRiaLog.warn("ContactPhoneCardPresenter ", "null ClickView");
                return;
            }

            Object tag = this.clickView.getTag();
            DraleRiaLog.debug("ContactPhoneCardPresenter ", "clickTag " + tag);
            if(tag instanceof Integer) {
                AppCardItem item = this.clickItem;
                // The contact is captured at click time, so a refresh between the click and the
                // grant does not change which contact is dialled.
                if(item == null) {
                    DraleRiaLog.warn("ContactPhoneCardPresenter ", "isItemClickValid false");
                    return;
                }

                ContactUtil.dial(item.getSubtitle());
            } else if(tag instanceof String) {
                switch((String)tag) {
                case "content_root_layout":
                    ContactUtil.openContactApp();
                    // After the contacts app is opened, a new contact load is queued through the
                    // controller.
                    this.refreshContacts();
                    return;
                case "tv_call_two":
                    // The call button's displayed text is passed to handleTextRecognize as the
                    // command.
                    PhoneFloatWindowManager.getInstance().handleTextRecognize(ViewUtils.getButtonText(this.clickView));
                    return;
                default:
                    return;
                }
            }
        } else {
            DraleRiaLog.warn("ContactPhoneCardPresenter ", "requestCode wrong");
        }

    }

    @Override
    public void refreshContacts() {
        if(this.contactsController != null) {
            this.contactsController.asyncDoContactsTask(this.updateRunnable);
        }
    }

    private boolean isItemClickValid(int position) {
        // Checks against the live list; getContactItem repeats the bounds check on a snapshot.
        return this.contactList != null && position >= 0 && this.contactList.size() > position;
    }

    private AppCardItem getContactItem(int position) {
        // toArray on a CopyOnWriteArrayList returns a snapshot, so the length check and the read
        // see the same contents.
        Object[] items = this.contactList.toArray();
        return position >= 0 && position < items.length ? (AppCardItem) items[position] : null;
    }

    @Override
    public List<BitmapItemData> getCarGridItemData() {
        // Grid data is rebuilt from whatever the list holds at the time of the call.
        return ContactUtil.buildGridData(this.contactList);
    }

    /**
     * A non-static inner class, so it can reach the presenter's listeners.
     */
    private class UpdateHandler extends Handler {
        private UpdateHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            if(message == null) {
                DraleRiaLog.warn("ContactPhoneCardPresenter ", "handleMessage::msg is null");
            } else {
                DraleRiaLog.debug("ContactPhoneCardPresenter ", "message: " + message.what);
                if(message.what == 10001) {
                    // With no listeners there is no view to update, so the message is dropped.
                    if(CommonUtil.isCollectionEmpty(ContactPhoneCardPresenter.this.listeners)) {
                        return;
                    }

                    Iterator iterator = ContactPhoneCardPresenter.this.listeners.iterator();

                    while(iterator.hasNext()) {
                        ViewChangeListener listener = (ViewChangeListener)iterator.next();
                        // Each listener gets its own main-thread task. The listener is taken into
                        // a local on each pass, so the posted lambda does not depend on the
                        // iterator.
                        TaskExecutor.runOnMainThread(() -> notifyListener(listener));
                    }
                }

            }
        }

        /**
         * Takes the listener as an argument, so the posted lambda holds only that listener.
         */
        private static void notifyListener(ViewChangeListener listener) {
            listener.updateView();
        }
    }
}
