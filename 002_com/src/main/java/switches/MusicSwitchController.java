package switches;

/**
 * The switch of the lyrics on the car's music card.
 */
public class MusicSwitchController extends BaseSwitchController {
    public MusicSwitchController() {
        super("lyric_switch");
    }
}
