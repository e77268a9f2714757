package net.quameno.encounter.config;

/**
 * The conditions every rule shares, whether it decides where something may
 * appear or what may be taken from it.
 */
public interface RuleConditions {

    /**
     * RuleBase implements these by returning its raw fields. Blank strings mean any, and a null
     * Integer means the bound is not set.
     */
    String conditionDimension();

    String conditionBiome();

    String conditionStructure();

    String conditionSetpiece();

    Integer conditionMinY();

    Integer conditionMaxY();

    String conditionDifficulty();

    String conditionTime();

    String conditionWeather();

    String conditionSeeSky();

    Integer conditionMinLight();

    Integer conditionMaxLight();

    Integer conditionMaxCount();

    String conditionCountScope();

    int conditionCountRadius();
}
