/*
 * Connected drive mode that handles the back key by calling launchMoreDock.
 */
package drivemode3;

public class BackExitDriveMode extends ConnectedDriveMode {
    @Override
    public void handleBackPressed() {
        launchMoreDock();
    }
}
