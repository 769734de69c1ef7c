/*
 * Transition mode whose window-change handler only logs; all other behavior comes from the base.
 */
package drivemode3;

import app.util3.DraleRiaLog;

public class JumpExternalMode extends BaseDriveMode {
    @Override
    public void handleWindowChange() {
        DraleRiaLog.i("JumpExternalMode ", "JumpExternalMode is transition mode");
    }
}
