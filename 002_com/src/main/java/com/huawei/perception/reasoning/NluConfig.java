package com.huawei.perception.reasoning;

/**
 * Settings of the NLU interpreters (NluInterpreters.setConfig); the rule interpreters read none yet.
 */
public class NluConfig {
}
