/*
 * Task that sleeps for about the between-scan period in 16 ms steps, stopping early once the task
 * is cancelled.
 */
package com.zenratec.connectplace.beacondetection.task;

import com.zenratec.connectplace.beacondetection.utils.BeaconManagerSettings;
import com.zenratec.taskmanager.tasks.TaskNeutral;

public class WaitBetweenScanTimeTask extends TaskNeutral {

    @Override
    public void execute() {
        try{
            // Shifting right by 4 divides by 16: a 1100 ms period gives 68 sleeps, about 1088 ms,
            // so any remainder under 16 ms is dropped.
            long waitTime = BeaconManagerSettings.INSTANCE.betweenScanPeriod()>>4;
            for (int i = 0; i < waitTime; i++) {
                if (canceled()) break;
                Thread.sleep(16);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller still sees the interruption.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
        }
    }
}
