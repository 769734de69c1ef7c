/*
 * Turns a card type into the matching controller and hands it to an init listener exactly once.
 * init reports an error when cardType is null, and otherwise passes the result of createController
 * to onControllerInit. It clears the listener after either outcome, so any later init call returns
 * at once. Each concrete controller is built with null as its first argument and the same card
 * type; a type with no case gets this CardController itself.
 */
package client.control;

import app.navigation.NavigationControllerImpl;

import com.huawei.draleria.client.control.park.ParkControllerImpl;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.carcontrol2.CarControlControllerImpl;

import car.service.client.CarServiceControllerImpl;

import app.locationservice.LocationServiceClientImpl;

import app.media2.MediaControllerImpl;

import app.payment.PaymentController;

import app.intent2.CarIntentController;

import app.intent.ThirdAppIntentController;

import app.bridera.BrideRaController;

import app.contacts.ContactsController;

import app.recommendcard.RecommendIntentController;

public class CardController implements IBaseController {

    /**
     * Protected, so subclasses read the same type that createController switches on.
     */
    protected ConstantUtils.CardType cardType;

    private IBaseControllerInitListener listener;

    public CardController(
            final IBaseControllerInitListener listener, final ConstantUtils.CardType cardType) {
        this.listener = listener;
        this.cardType = cardType;
    }

    /**
     * CAR_INSURANCE and CAR_MAINTENANCE share one controller class, and unlisted types fall
     * through to this. A switch on a null enum throws NullPointerException, so this must only run
     * after init has checked cardType.
     */
    private IBaseController createController() {
        IBaseController controller = this;
        switch (cardType) {
            case NAVIGATION:
                controller = new NavigationControllerImpl(null, cardType);
                break;
            case MEDIA:
                controller = new MediaControllerImpl(null, cardType);
                break;
            case CAR_CONTROL:
                controller = new CarControlControllerImpl(null, cardType);
                break;
            case PAYMENT:
                controller = new PaymentController(null, cardType);
                break;
            case PARK:
                controller = new ParkControllerImpl(null, cardType);
                break;
            case COMMUNICATE:
                controller = new CarIntentController(null, cardType);
                break;
            case TIPS:
                controller = new ThirdAppIntentController(null, cardType);
                break;
            case CAR_CONNECT:
                controller = new BrideRaController(null, cardType);
                break;
            case CONTACTS:
                controller = new ContactsController(null, cardType);
                break;
            case CAR_INSURANCE:
            case CAR_MAINTENANCE:
                controller = new CarServiceControllerImpl(null, cardType);
                break;
            case LOCATION_SERVICE:
                controller = new LocationServiceClientImpl(null, cardType);
                break;
            case RECOMMEND_SERVICE:
                controller = new RecommendIntentController(null, cardType);
                break;
            default:
                break;
        }
        return controller;
    }

    /**
     * With no listener there is no one to report to, so init does nothing; this also makes repeat
     * calls return quietly.
     */
    public void init() {
        if (listener == null) {
            return;
        }
        if (cardType == null) {
            listener.onControllerError(0, "cardType null");
            listener = null;
            return;
        }
        listener.onControllerInit(createController());
        listener = null;
    }
}
