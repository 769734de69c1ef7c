package com.huawei.perception.reasoning;

/**
 * The engine that the business agent runs. It matches a request to an intent through the NLU interpreters and hands
 * each matched result to the story that serves its intent (BusinessFactory); a result without an intent is the
 * user's answer to the story that waits for one. Stories report through the agent's callback.
 */
public class ActivationEngine {
    private static final String TAG = "ActivationEngine";

    private NluInterpreters interpreters;

    private Story story;

    /**
     * Creates the interpreters on the context the host gave ConfigManager.
     */
    public void init() {
        interpreters = new NluInterpreters(ConfigManager.getInstance().getAppContext());
        interpreters.init();
    }

    /**
     * Matches a request; on a match nluResult is filled in place.
     *
     * @param request the request
     * @param nluResult the result to fill
     * @return true when an intent was matched
     */
    public boolean match(ActionRequest request, NluResult2 nluResult) {
        return interpreters != null && interpreters.match(request, nluResult);
    }

    /**
     * Runs a matched result: an answer goes to the waiting story, an intent to a new story of that intent.
     *
     * @param nluResult the result
     */
    public void process(NluResult2 nluResult) {
        PerceptionLog.info(TAG, "process " + nluResult);
        if (nluResult.getIntent() == null && story != null && story.isWaitingResponse()) {
            story.fillUserResponse(new UserResponse(nluResult.getAsrText()));
            return;
        }
        story = BusinessFactory.getInstance().create(nluResult.getIntent());
        story.handleRequest(new UserRequest(nluResult.getAsrText(), nluResult.getIntent(), nluResult.getSlots()),
                null);
    }

    /**
     * Busy while a story waits for the user's answer.
     *
     * @return true when busy
     */
    public boolean isBusy() {
        return story != null && story.isWaitingResponse();
    }

    /**
     * Starts afresh: the current story no longer waits, and the next result begins a new one.
     */
    public void start() {
        stop();
    }

    /**
     * Stops the current story: its fill timeout and response state are reset.
     */
    public void stop() {
        if (story != null) {
            story.resetTimeout();
            story.resetResponseState();
            story = null;
        }
    }

    /**
     * Drops the current story with its state.
     */
    public void reset() {
        stop();
    }

    /**
     * Releases the interpreters.
     */
    public void release() {
        if (interpreters != null) {
            interpreters.release();
        }
    }
}
