/*
 * Schedules a persisted periodic JobScheduler job, which fetches the client state and passes the
 * response object to PreorderWatch.check. start does nothing when the job is already pending, and
 * the job cancels itself when no token is stored.
 */
package ru.syrelio.client

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context

/** Periodic (~15 min) persisted job: polls the client state from the server and runs
 *  [PreorderWatch.check] on it. Stops itself when there is no session token. */
class PreorderJob : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        // Without a token the job cancels its own schedule, so a later start call is needed to
        // resume polling.
        if (Prefs.token(this) == null) { stop(this); return false }
        Api.call(this, "GET", "/api/client/state") { r, _ ->
            r?.obj?.let { PreorderWatch.check(this, it) }
            jobFinished(params, false)
        }
        // Returning true tells the system the work continues until jobFinished runs in the
        // callback, with no retry requested.
        return true
    }

    /**
     * Asks the system to reschedule the job if it is stopped before the callback finishes.
     */
    override fun onStopJob(params: JobParameters): Boolean = true

    companion object {
        private const val ID = 4701
        fun start(ctx: Context) {
            val js = ctx.getSystemService(JobScheduler::class.java) ?: return
            // A pending job with this ID is left as it is, so repeated start calls do not replace
            // the schedule.
            if (js.getPendingJob(ID) != null) return
            try {
                // 15 * 60_000 ms is 15 minutes, the platform's minimum period. Exceptions from
                // schedule are swallowed, and the job then stays unscheduled.
                js.schedule(
                    JobInfo.Builder(ID, ComponentName(ctx, PreorderJob::class.java))
                        .setPeriodic(15 * 60_000L)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPersisted(true)
                        .build(),
                )
            } catch (_: Exception) {}
        }
        fun stop(ctx: Context) {
            try { ctx.getSystemService(JobScheduler::class.java)?.cancel(ID) } catch (_: Exception) {}
        }
    }
}
