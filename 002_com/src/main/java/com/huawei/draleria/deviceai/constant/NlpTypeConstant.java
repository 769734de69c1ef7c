/*
 * Groups the string and int values that NLP results and plugin requests are matched against, with
 * each set nested in an annotation interface so lint can check that an annotated parameter takes
 * only listed values. The string sets, such as DomainType and the intent types, supply switch
 * labels and map keys elsewhere, and the int sets supply the codes returned from intent dispatch.
 * The int sets sit in separate ranges: ExecuteResult and InvokeResult near zero, MusicErrorType
 * from 2000 and DraleRiaControlErrorType from 3000, so a music code never equals a control code.
 */
package com.huawei.draleria.deviceai.constant;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NlpTypeConstant {
    /**
     * The value is "OPEN_APP", which does not equal DomainType.OPEN_APP ("OpenApp"), so the two
     * cannot stand in for each other in an equals comparison such as the one in
     * dispatchOpenAppIntent.
     */
    public static final String INTENT_OPEN_APP = "OPEN_APP";

    /**
     * This has the same value "appName" as MusicDataName.APP_NAME, so a lookup by either constant
     * reads the same slot entry.
     */
    public static final String SLOT_APP_NAME = "appName";

    /**
     * HOME_ADDRESS and COMPANY_ADDRESS belong to no annotation group, so lint cannot check where
     * they are used.
     */
    public static final String HOME_ADDRESS = "homeAddress";

    public static final String COMPANY_ADDRESS = "companyAddress";

    /**
     * With SOURCE retention this list is checked only at compile and lint time, so at runtime any
     * String is accepted. All 26 RequestType constants appear in it, and a new request constant
     * must be added here too, or lint flags its use.
     */
    @StringDef({
        RequestType.SEND_COMMAND_TO_CAR,
        RequestType.ASSIGN_MUSIC_PLAYER,
        RequestType.GET_DRALERIA_ALL_APPLABEL,
        RequestType.GET_CURRENT_DOCK_VALUE,
        RequestType.GET_CURRENT_VOLUME,
        RequestType.GET_MAX_VOLUME,
        RequestType.GET_MIN_VOLUME,
        RequestType.IS_MEDIA_CARD_SHOW,
        RequestType.GET_MEDIA_TITLE,
        RequestType.GET_PRILAVIA_OWN_COMMUNICATION_ID,
        RequestType.GET_PLAY_STATE,
        RequestType.IS_HOME_CARD_PAGE,
        RequestType.WRITE_VALUE,
        RequestType.GET_DOCK_SIZE,
        RequestType.TRANSFER_QUAMEZO_TO_THINKING,
        RequestType.TRANSFER_QUAMEZO_TO_LISTENING,
        RequestType.TRANSFER_QUAMEZO_TO_TTS,
        RequestType.TRANSFER_QUAMEZO_TO_IDLE,
        RequestType.QUERY_PROFILE_ADDRESS,
        RequestType.REMOVE_NAVIGATION_REMOTECARDS,
        RequestType.APP_LIST_WINDOW_MANAGER_CLOSE,
        RequestType.DELETE_SAVE_ADDRESS,
        RequestType.GET_CURRENT_NAVI_PACKAGE,
        RequestType.SHOW_DRALERIA_UI,
        RequestType.THIRDPARTYAPP_STATUS_MANAGER_RECOVER_SCREEN,
        RequestType.THIRDPARTYAPP_STATUS_MANAGER_REFRESH_DOCKVIEW_AND_TOPAPP
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestType {
        // Each value is the exact, case-sensitive request string. The constant names do not always
        // spell their values, for example GET_CURRENT_VOLUME is "currentVolume" and
        // GET_CURRENT_NAVI_PACKAGE is "getCurrentNavPkgName", so compare through the constants and
        // never rebuild a string from a name.
        public static final String SEND_COMMAND_TO_CAR = "sendCommandToCar";
        public static final String ASSIGN_MUSIC_PLAYER = "assignMusicPlayer";
        public static final String GET_DRALERIA_ALL_APPLABEL = "getDraleriaAllAppLabel";
        public static final String GET_CURRENT_DOCK_VALUE = "getCurrentDockValue";
        public static final String GET_CURRENT_VOLUME = "currentVolume";
        public static final String GET_MAX_VOLUME = "maxVolume";
        public static final String GET_MIN_VOLUME = "minVolume";
        public static final String IS_MEDIA_CARD_SHOW = "isMediaCardShow";
        public static final String GET_MEDIA_TITLE = "getMediaTitle";
        public static final String GET_PRILAVIA_OWN_COMMUNICATION_ID = "getPrilaViaOwnCommunicationId";
        public static final String GET_PLAY_STATE = "getPlayState";
        public static final String IS_HOME_CARD_PAGE = "isHomeCardPage";
        public static final String WRITE_VALUE = "writeValue";
        public static final String GET_DOCK_SIZE = "getDockSize";
        public static final String TRANSFER_QUAMEZO_TO_THINKING = "transferQuamezoToThinking";
        public static final String TRANSFER_QUAMEZO_TO_LISTENING = "transferQuamezoToListening";
        public static final String TRANSFER_QUAMEZO_TO_TTS = "transferQuamezoToTts";
        public static final String TRANSFER_QUAMEZO_TO_IDLE = "transferQuamezoToIdle";
        public static final String QUERY_PROFILE_ADDRESS = "queryProfileAddress";
        public static final String REMOVE_NAVIGATION_REMOTECARDS = "removeNavigationRemoteCards";
        public static final String APP_LIST_WINDOW_MANAGER_CLOSE = "appListWindowManagerClose";
        public static final String DELETE_SAVE_ADDRESS = "deleteSaveAddress";
        public static final String GET_CURRENT_NAVI_PACKAGE = "getCurrentNavPkgName";
        public static final String SHOW_DRALERIA_UI = "showDraleRiaUi";
        public static final String THIRDPARTYAPP_STATUS_MANAGER_RECOVER_SCREEN = "thirdPartyAppStatusManagerRecoverScreen";
        public static final String THIRDPARTYAPP_STATUS_MANAGER_REFRESH_DOCKVIEW_AND_TOPAPP = "thirdPartyAppStatusManagerRefreshDockViewAndTopApp";
    }

    @StringDef({NotifyType.ON_POST_EXECUTE_RESULT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotifyType {
        // Fields of an interface are implicitly public static final, so this bare declaration has
        // the same modifiers as the explicit ones in RequestType.
        String ON_POST_EXECUTE_RESULT = "onPostExecuteResult";
    }

    /**
     * Listing all three keys lets lint reject any other literal where an InvokeParams value is
     * required.
     */
    @StringDef({InvokeParams.PARAM1, InvokeParams.PARAM2, InvokeParams.PARAM3})
    @Retention(RetentionPolicy.SOURCE)
    public @interface InvokeParams {
        String PARAM1 = "param1";
        String PARAM2 = "param2";
        String PARAM3 = "param3";
    }

    /**
     * DRALERIA_NOT_SUPPORT has the value 2, which is the same as ExecuteResult.COMMON_FAIL.
     * IntentProcessorFactory.dispatchIntent returns both kinds through one int, so a caller seeing
     * 2 cannot tell them apart.
     */
    @IntDef({InvokeResult.SUCCESS, InvokeResult.DRALERIA_NOT_INIT, InvokeResult.DRALERIA_NOT_SUPPORT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface InvokeResult {
        // SUCCESS here and ExecuteResult.SUCCESS are both 0, so a success return from
        // dispatchIntent reads the same under either set.
        public static final int SUCCESS = 0;
        public static final int DRALERIA_NOT_INIT = 1;
        public static final int DRALERIA_NOT_SUPPORT = 2;
    }

    @StringDef({
        ControlIntentType.NEXT_PAGE,
        ControlIntentType.PREVIOUS_PAGE
    })
    public @interface ControlIntentType {
        public static final String NEXT_PAGE = "NextPage";
        public static final String PREVIOUS_PAGE = "PreviousPage";
    }

    /**
     * dispatchIntent uses these values as case labels in a String switch, which requires
     * compile-time constants; interface constant fields qualify. Of the 25 constants declared
     * below, this list names 22, leaving out MUSIC_COMMAND, MUSIC_TYPE and GEO_INFORMATION.
     */
    @StringDef({
        DomainType.COMMON,
        DomainType.NAVIGATION,
        DomainType.NAVIGATION_DOMAIN,
        DomainType.VOICE_CALL,
        DomainType.CALL_CONTROL,
        DomainType.DIALOG_FINISHED,
        DomainType.MUSIC,
        DomainType.MUSIC_HEADER,
        DomainType.MUSIC_VOICE,
        DomainType.NEWS_HEADER,
        DomainType.VOICE_MEMO,
        DomainType.SETTINGS,
        DomainType.OPEN_APP,
        DomainType.APP_JUMP,
        DomainType.BACK_HOME,
        DomainType.BACK_TO_APP_LIST,
        DomainType.EXEC_NATIVE_SKILL,
        DomainType.SPEAK,
        DomainType.VEHICLE_CONTROL,
        DomainType.ICON_PAGE_SLIDE,
        DomainType.EXPECT_SPEECH,
        DomainType.DISPLAY_ASR
    })
    public @interface DomainType {
        // "Common" is also the first half of the key in the bean conversion map of
        // IntentProcessorFactory.
        public static final String COMMON = "Common";
        public static final String NAVIGATION = "Navigation";
        // The value is "PoiSearch", not a form of the constant's name.
        public static final String NAVIGATION_DOMAIN = "PoiSearch";
        public static final String VOICE_CALL = "Communication";
        public static final String CALL_CONTROL = "CallControl";
        public static final String DIALOG_FINISHED = "DialogFinished";
        // dispatchIntent routes only "Media.Music" to the music processor, so the MUSIC_HEADER,
        // MUSIC_VOICE and NEWS_HEADER values fall to its default branch there.
        public static final String MUSIC = "Media.Music";
        public static final String MUSIC_COMMAND = "Command";
        public static final String MUSIC_HEADER = "Media.AudioVideo";
        // The value "musicType" is the same as MusicDataName.MUSIC_TYPE, so the two constants
        // compare equal.
        public static final String MUSIC_TYPE = "musicType";
        public static final String MUSIC_VOICE = "Media.Voice";
        public static final String NEWS_HEADER = "Media.News";
        public static final String VOICE_MEMO = "VoiceMemo";
        public static final String SETTINGS = "Settings";
        // dispatchIntent has no case for "OpenApp"; only dispatchOpenAppIntent compares against
        // it.
        public static final String OPEN_APP = "OpenApp";
        // APP_JUMP and EXEC_NATIVE_SKILL carry the same strings as their CommonIntentType
        // counterparts, so either constant matches the same input.
        public static final String APP_JUMP = "AppJump";
        public static final String BACK_HOME = "BackHome";
        public static final String BACK_TO_APP_LIST = "BackToAppList";
        public static final String EXEC_NATIVE_SKILL = "ExeNativeSkill";
        public static final String SPEAK = "Speak";
        public static final String GEO_INFORMATION = "GeoInformation";
        public static final String VEHICLE_CONTROL = "VehicleControl";
        public static final String ICON_PAGE_SLIDE = "IconPageSlide";
        // The value is "StartRecord", which the constant name does not spell.
        public static final String EXPECT_SPEECH = "StartRecord";
        public static final String DISPLAY_ASR = "DisplayASR";
    }

    /**
     * All 12 declared music intent types are listed. The values are exact strings, and
     * NLP_RECOGNIZE is "NLPRecognizer", not a form of its name.
     */
    @StringDef({
        MusicIntentType.COLLECT,
        MusicIntentType.CANCEL_COLLECT,
        MusicIntentType.NORMAL,
        MusicIntentType.LIST_LOOP,
        MusicIntentType.SINGLE_LOOP,
        MusicIntentType.SHUFFLE,
        MusicIntentType.SWITCH,
        MusicIntentType.PREVIOUS,
        MusicIntentType.NEXT,
        MusicIntentType.PAUSE,
        MusicIntentType.RESUME,
        MusicIntentType.NLP_RECOGNIZE
    })
    public @interface MusicIntentType {
        public static final String COLLECT = "Collect";
        public static final String CANCEL_COLLECT = "CancelCollect";
        public static final String NORMAL = "Normal";
        public static final String LIST_LOOP = "ListLoop";
        public static final String SINGLE_LOOP = "SingleLoop";
        public static final String SHUFFLE = "Shuffle";
        public static final String SWITCH = "Switch";
        public static final String PREVIOUS = "Previous";
        public static final String NEXT = "Next";
        public static final String PAUSE = "Pause";
        public static final String RESUME = "Resume";
        public static final String NLP_RECOGNIZE = "NLPRecognizer";
    }

    /**
     * All 14 slot names are listed. Several values differ from their constant names: SINGER is
     * "artist", ALBUM is "albumName" and SONG is "songName".
     */
    @StringDef({
        MusicDataName.APP_NAME,
        MusicDataName.CHANGE_VERSION,
        MusicDataName.MUSIC_TYPE,
        MusicDataName.ALBUM,
        MusicDataName.DECADE,
        MusicDataName.GENDER,
        MusicDataName.GENRE,
        MusicDataName.SINGER,
        MusicDataName.SONG,
        MusicDataName.VOICE_LABEL,
        MusicDataName.INSTRUMENT,
        MusicDataName.SCENE,
        MusicDataName.LANGUAGE,
        MusicDataName.MOOD
    })
    public @interface MusicDataName {
        public static final String APP_NAME = "appName";
        public static final String CHANGE_VERSION = "changeVersion";
        public static final String MUSIC_TYPE = "musicType";
        public static final String ALBUM = "albumName";
        public static final String DECADE = "decade";
        public static final String GENDER = "gender";
        public static final String GENRE = "genre";
        public static final String SINGER = "artist";
        public static final String SONG = "songName";
        public static final String VOICE_LABEL = "voiceLabel";
        public static final String INSTRUMENT = "instrument";
        public static final String SCENE = "scene";
        public static final String LANGUAGE = "language";
        public static final String MOOD = "mood";
    }

    /**
     * The BACK_TO_ values start in lower case ("backHomeScreen"), while APP_JUMP and
     * EXEC_NATIVE_SKILL start in upper case. Matching is case-sensitive, so the exact spelling
     * matters.
     */
    @StringDef({
        CommonIntentType.APP_JUMP,
        CommonIntentType.EXEC_NATIVE_SKILL,
        CommonIntentType.BACK_TO_HOME,
        CommonIntentType.BACK_TO_MEDIA,
        CommonIntentType.BACK_TO_NAV,
        CommonIntentType.BACK_TO_TEL
    })
    public @interface CommonIntentType {
        public static final String APP_JUMP = "AppJump";
        public static final String EXEC_NATIVE_SKILL = "ExeNativeSkill";
        public static final String BACK_TO_HOME = "backHomeScreen";
        public static final String BACK_TO_MEDIA = "backToMedia";
        public static final String BACK_TO_NAV = "backToNav";
        public static final String BACK_TO_TEL = "backToTel";
    }

    /**
     * The values run 0, 1, 2, then 4 to 7, and 3 is not assigned.
     */
    @IntDef({
        ExecuteResult.SUCCESS,
        ExecuteResult.STOP_THIS_RUN,
        ExecuteResult.COMMON_FAIL,
        ExecuteResult.WAIT_FOR_RESULT,
        ExecuteResult.NETWORK_IS_LOST,
        ExecuteResult.VIEW_FRONT,
        ExecuteResult.CLICK_DOCK_VIEW
    })
    public @interface ExecuteResult {
        public static final int SUCCESS = 0;
        public static final int STOP_THIS_RUN = 1;
        public static final int COMMON_FAIL = 2;
        public static final int WAIT_FOR_RESULT = 4;
        public static final int NETWORK_IS_LOST = 5;
        public static final int VIEW_FRONT = 6;
        public static final int CLICK_DOCK_VIEW = 7;
    }

    /**
     * All 26 codes are listed. BEGIN and END bound the block: the entries between them take 2001
     * to 2024, and END is 2048, so 2025 to 2047 are unassigned.
     */
    @IntDef({
        MusicErrorType.BEGIN,
        MusicErrorType.NO_MEDIA_PLAYING,
        MusicErrorType.ALREADY_PLAYING,
        MusicErrorType.TRY_AGAIN,
        MusicErrorType.APP_NOT_INSTALLED_OR_VERSION_ERROR,
        MusicErrorType.APP_NOT_SUPPORT_VOICE_CONTROL,
        MusicErrorType.SONG_NOT_FOUND,
        MusicErrorType.BEYOND_ABILITY,
        MusicErrorType.UNAUTHORIZED,
        MusicErrorType.FINISH_SETTINGS,
        MusicErrorType.KUGOU_NOT_START,
        MusicErrorType.PLAY,
        MusicErrorType.COLLECT,
        MusicErrorType.CANCEL_COLLECT,
        MusicErrorType.SINGLE_LOOP,
        MusicErrorType.LIST_LOOP,
        MusicErrorType.SHUFFLE,
        MusicErrorType.NORMAL,
        MusicErrorType.USE_DEFAULT_PLAYER,
        MusicErrorType.NO_MATCHING,
        MusicErrorType.APP_NOT_FOUND_ON_DRALERIA,
        MusicErrorType.DOWNLOAD_APP,
        MusicErrorType.PRECISE_MATCHING,
        MusicErrorType.FUZZY_MATCHING,
        MusicErrorType.NET_WORK_ERROR,
        MusicErrorType.END
    })
    public @interface MusicErrorType {
        // Each code is BEGIN plus a fixed offset, for example SONG_NOT_FOUND = 2000 + 6 = 2006. A
        // new entry needs an unused offset, because a repeated offset gives two names one code and
        // lint cannot tell them apart.
        public static final int BEGIN = 2000;
        public static final int NO_MEDIA_PLAYING = BEGIN + 1;
        public static final int ALREADY_PLAYING = BEGIN + 2;
        public static final int TRY_AGAIN = BEGIN + 3;
        public static final int APP_NOT_INSTALLED_OR_VERSION_ERROR = BEGIN + 4;
        public static final int APP_NOT_SUPPORT_VOICE_CONTROL = BEGIN + 5;
        public static final int SONG_NOT_FOUND = BEGIN + 6;
        public static final int BEYOND_ABILITY = BEGIN + 7;
        public static final int UNAUTHORIZED = BEGIN + 8;
        public static final int FINISH_SETTINGS = BEGIN + 9;
        public static final int KUGOU_NOT_START = BEGIN + 10;
        public static final int PLAY = BEGIN + 11;
        public static final int COLLECT = BEGIN + 12;
        public static final int CANCEL_COLLECT = BEGIN + 13;
        public static final int SINGLE_LOOP = BEGIN + 14;
        public static final int LIST_LOOP = BEGIN + 15;
        public static final int SHUFFLE = BEGIN + 16;
        public static final int NORMAL = BEGIN + 17;
        public static final int USE_DEFAULT_PLAYER = BEGIN + 18;
        public static final int NO_MATCHING = BEGIN + 19;
        public static final int APP_NOT_FOUND_ON_DRALERIA = BEGIN + 20;
        public static final int DOWNLOAD_APP = BEGIN + 21;
        public static final int PRECISE_MATCHING = BEGIN + 22;
        public static final int FUZZY_MATCHING = BEGIN + 23;
        public static final int NET_WORK_ERROR = BEGIN + 24;
        // END is a literal, not derived from BEGIN, so changing BEGIN leaves END at 2048.
        public static final int END = 2048;
    }

    @IntDef({
        DraleRiaControlErrorType.BEGIN,
        DraleRiaControlErrorType.INSTALL_APP_FIRST,
        DraleRiaControlErrorType.LAUNCH_APP_FAIL,
        DraleRiaControlErrorType.NOT_ALLOWED_IN_DRIVE_MODE,
        DraleRiaControlErrorType.APP_ALREADY_OPENED,
        DraleRiaControlErrorType.END
    })
    public @interface DraleRiaControlErrorType {
        // The codes run 3001 to 3004, for example LAUNCH_APP_FAIL = 3000 + 2 = 3002, and END is a
        // fixed 3072 that does not follow from BEGIN.
        public static final int BEGIN = 3000;
        public static final int INSTALL_APP_FIRST = BEGIN + 1;
        public static final int LAUNCH_APP_FAIL = BEGIN + 2;
        public static final int NOT_ALLOWED_IN_DRIVE_MODE = BEGIN + 3;
        public static final int APP_ALREADY_OPENED = BEGIN + 4;
        public static final int END = 3072;
    }
}
