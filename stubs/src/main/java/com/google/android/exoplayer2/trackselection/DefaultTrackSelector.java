/*
 * Stand-in for ExoPlayer 2's DefaultTrackSelector (not served on Maven Central): keeps the
 * parameters it is given. The stand-in player selects no tracks.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    /** Track selection constraints. The stand-in has none. */
    public static final class Parameters {

        private Parameters() {
        }
    }

    /** Builds Parameters. */
    public static final class ParametersBuilder {

        public Parameters build() {
            return new Parameters();
        }
    }

    private Parameters parameters = new Parameters();

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }
}
