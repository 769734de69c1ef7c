package app.preference.card;

/**
 * preference样式特性的基类，具体特性（如卡片式）继承它
 */
public abstract class BasePreferenceFeature {
}
