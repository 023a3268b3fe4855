/*
 * Parcelable record of a job's status and id plus a timestamp; equality and hashing ignore the
 * timestamp, so two states with the same status and job id are equal whatever their times.
 */
package com.zenratec.taskmanager.services

import android.os.Parcel
import android.os.Parcelable

import com.zenratec.taskmanager.states.State
import com.zenratec.taskmanager.tools.readEnum
import com.zenratec.taskmanager.tools.writeEnum

data class JobServiceState(
    val jobServiceStatus: JobServiceStatus,
    val jobID: Int,
    val time: Long = System.currentTimeMillis()) : State {

    override fun writeToParcel(destination: Parcel, flags: Int) {
        // The write order here must match createFromParcel: status first, then time, then job id.
        destination.writeEnum(jobServiceStatus)
        destination.writeLong(time)
        destination.writeInt(jobID)
    }

    /**
     * We remove time in the equals because if we have the same JobServiceStatus & job / Task id
     * it's the same JobServiceState
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other == null || other !is JobServiceState) {
            return false
        }

        if (jobServiceStatus != other.jobServiceStatus) return false
        if (jobID != other.jobID) return false

        return true
    }

    override fun hashCode(): Int {
        // For example, STARTED (ordinal 2) with jobID 5 hashes to 31*2+5 = 67; time is left out to
        // stay consistent with equals.
        var result = jobServiceStatus.ordinal
        result = 31 * result + jobID
        return result
    }

    override fun toString(): String {
        return "JobServiceState : " + jobServiceStatus + ":" + jobID
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JobServiceState> {
        override fun createFromParcel(parcel: Parcel): JobServiceState {
            // IDLE is handed to readEnum as its default status.
            val statusOn = parcel.readEnum(JobServiceStatus.IDLE)
            val time = parcel.readLong()
            val jobId = parcel.readInt()
            // The constructor takes jobID before time, which differs from the order in the parcel.
            return JobServiceState(statusOn, jobId, time)
        }

        override fun newArray(size: Int): Array<JobServiceState?> {
            return arrayOfNulls(size)
        }
    }
}
