/*
 * Performs one of five user actions on a media viewer activity, chosen by kind: closing it,
 * opening the cached file in an external viewer, stepping to the previous or next page, or
 * toggling playback. Each action returns the unit value, so it fits the Task interface.
 */
package unnamed;

import android.media.MediaPlayer;

import com.belnolia.belnolia_crm.CrmMediaViewerActivity;

public final class ViewerAction implements Task {
    public final int kind;
    public final CrmMediaViewerActivity activity;

    public ViewerAction(CrmMediaViewerActivity crmMediaViewerActivity, int i) {
        this.kind = i;
        this.activity = crmMediaViewerActivity;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                int i = CrmMediaViewerActivity.initMarker;
                this.activity.finish();
                return UnitObject.a;
            case 1:
                int i2 = CrmMediaViewerActivity.initMarker;
                CrmMediaViewerActivity crmMediaViewerActivity = this.activity;
                Object result;
                // The ticket is checked for null before each use. Any throwable from resolving or
                // opening becomes a failure result, and its exception is shown in the activity
                // instead of propagating.
                try {
                    Ticket ticket = crmMediaViewerActivity.ticket;
                    if (ticket == null) {
                        Equality.throwUninitialized("ticket");
                        throw null;
                    }
                    MediaOpener.resolveCachedFile(crmMediaViewerActivity, ticket);
                    Ticket ticket2 = crmMediaViewerActivity.ticket;
                    if (ticket2 == null) {
                        Equality.throwUninitialized("ticket");
                        throw null;
                    }
                    MediaOpener.openWithExternalViewer(crmMediaViewerActivity, ticket2.id);
                    result = UnitObject.a;
                } catch (Throwable th) {
                    result = new ResultFailure(th);
                }
                Throwable error = Outcomes.exceptionOf(result);
                if (error != null) {
                    crmMediaViewerActivity.showError(error);
                }
                return UnitObject.a;
            case 2:
                CrmMediaViewerActivity crmMediaViewerActivity2 = this.activity;
                // Page changes are ignored while loading. Going back stops at page 0: page 0 stays
                // 0, while page 3 becomes 2 and reloads.
                if (!crmMediaViewerActivity2.loading) {
                    int i3 = crmMediaViewerActivity2.page;
                    if (i3 > 0) {
                        crmMediaViewerActivity2.page = i3 - 1;
                        crmMediaViewerActivity2.loadOriginal();
                    }
                }
                return UnitObject.a;
            case 3:
                CrmMediaViewerActivity crmMediaViewerActivity3 = this.activity;
                // Moving forward happens only while page + 1 is below index; with index 4, page 3
                // is the last page and stays put.
                if (!crmMediaViewerActivity3.loading && crmMediaViewerActivity3.page + 1 < crmMediaViewerActivity3.index) {
                    crmMediaViewerActivity3.page++;
                    crmMediaViewerActivity3.loadOriginal();
                }
                return UnitObject.a;
            default:
                CrmMediaViewerActivity crmMediaViewerActivity4 = this.activity;
                // Playback toggles only once the player is prepared; a missing or non-playing
                // player starts playing.
                if (crmMediaViewerActivity4.prepared) {
                    MediaPlayer mediaPlayer = crmMediaViewerActivity4.player;
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        crmMediaViewerActivity4.pausePlayback();
                    } else {
                        crmMediaViewerActivity4.startPlayback();
                    }
                }
                return UnitObject.a;
        }
    }
}
