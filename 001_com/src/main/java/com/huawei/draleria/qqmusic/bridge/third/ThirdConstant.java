package com.huawei.draleria.qqmusic.bridge.third;

/**
 * 三方约定
 *
 */
public class ThirdConstant {
    /**
     * Get folder list method
     */
    public static final String METHOD_GET_FOLDER_LIST = "getFolderList";
    /**
     * Get song list method
     */
    public static final String METHOD_GET_SONG_LIST = "getSongList";
    /**
     * Get current playlist method
     */
    public static final String METHOD_GET_PLAY_LIST = "getPlayList";
    /**
     * Play one song method
     */
    public static final String METHOD_PLAY_SONG_ID = "playSongId";
    /**
     * Play the song at an index of the list method
     */
    public static final String METHOD_PLAY_SONG_ID_AT_INDEX = "playSongIdAtIndex";
    /**
     * Seek forward method
     */
    public static final String METHOD_SEEK_FORWARD = "seekForward";
    /**
     * Seek back method
     */
    public static final String METHOD_SEEK_BACK = "seekBack";
    /**
     * Greet method
     */
    public static final String METHOD_HI = "hi";
    /**
     * Request auth method
     */
    public static final String METHOD_REQUEST_AUTH = "requestAuth";

    /**
     * Get currently playing song method
     */
    public static final String METHOD_GET_CURRENT_SONG = "getCurrentSong";
    /**
     * Get lyric of the currently playing song method
     */
    public static final String METHOD_GET_LYRIC = "getLyricWithId";
    /**
     * Get login state method
     */
    public static final String METHOD_GET_LOGIN_STATE = "getLoginState";
    /**
     * Get Play State method
     */
    public static final String METHOD_GET_PLAY_STATE = "getPlaybackState";

    /**
     * Query the currently playing song is added to my favorite
     */
    public static final String METHOD_IS_FAVOURITE_MID = "isFavouriteMid";

    /**
     * Add the currently playing song to favorite
     */
    public static final String METHOD_ADD_TO_FAVOURITE = "addToFavourite";

    /**
     * Remove the currently playing song from favorite
     */
    public static final String METHOD_REMOVE_FROM_FAVOURITE = "removeFromFavourite";

    /**
     * Set the playing mode
     */
    public static final String METHOD_SET_PLAY_MODE = "setPlayMode";

    /**
     * Get the playing mode
     */
    public static final String METHOD_GET_PLAY_MODE = "getPlayMode";

    /**
     * Skip to Next Song
     */
    public static final String METHOD_SKIP_TO_NEXT = "skipToNext";

    /**
     * Skip to Previous Song
     */
    public static final String METHOD_SKIP_TO_PREVIOUS = "skipToPrevious";

    /**
     * Voice play method
     */
    public static final String METHOD_VOICE_PLAY = "voicePlay";
    /**
     * Stop Music
     */
    public static final String METHOD_STOP_MUSIC = "stopMusic";
    /**
     * Pause Music
     */
    public static final String METHOD_PAUSE_MUSIC = "pauseMusic";
    /**
     * Resume Music
     */
    public static final String METHOD_RESUME_MUSIC = "resumeMusic";
    /**
     * Play Music
     */
    public static final String METHOD_PLAY_MUSIC = "playMusic";

    /**
     * Parameter folder ID
     */
    public static final String PARAM_FOLDER_ID = "folderId";
    /**
     * Parameter folder type
     */
    public static final String PARAM_FOLDER_TYPE = "folderType";
    /**
     * Parameter query value
     */
    public static final String PARAM_QUERY = "query";
    /**
     * Parameter page
     */
    public static final String PARAM_PAGE = "page";
    /**
     * Parameter id list
     */
    public static final String PARAM_ID_LIST = "idList";
    /**
     * Parameter mid list
     */
    public static final String PARAM_MID_LIST = "midList";
    /**
     * Parameter search slot list
     */
    public static final String PARAM_SLOT_LIST = "slotList";

    /**
     * Parameter search type list
     */
    public static final String PARAM_TYPE_LIST = "typeList";

    /**
     * Recently played songs
     */
    public static final String RECENTLY_PLAYED_ID = "101|1";
}
