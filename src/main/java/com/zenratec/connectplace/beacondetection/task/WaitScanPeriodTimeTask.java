/*
 * Task that sleeps for about the scan period in 16 ms steps, checking for cancellation before each
 * step.
 */
package com.zenratec.connectplace.beacondetection.task;

import com.zenratec.connectplace.beacondetection.utils.BeaconManagerSettings;
import com.zenratec.taskmanager.tasks.TaskNeutral;

public class WaitScanPeriodTimeTask extends TaskNeutral {

    @Override
    public void execute() {
        try{
            // A period below 16 ms gives no sleep at all, while 2000 ms gives 125 steps of 16 ms.
            long waitTime = BeaconManagerSettings.INSTANCE.scanPeriod()>>4;
            for (int i = 0; i < waitTime; i++) {
                if (canceled()) break;
                Thread.sleep(16);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
        }
    }
}
