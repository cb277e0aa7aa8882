/*
 * Tracks one slot index with a primary and an optional secondary Track, deciding when to set up,
 * start, stop, release or reset them against a Group's resource at that index. update leaves the
 * primary alone in modes 2 and 4 and the secondary in mode 3, and startIfReady skips the primary
 * in mode 4 and the secondary in mode 3. startPending and stopPending mark slots whose track still
 * needs a reset, and resetSlot consumes them.
 */
package unnamed;

public final class TransitionState {
    /**
     * activeCount, ensureStarted and startIfReady dereference primary without a null check;
     * secondary is null-checked there.
     */
    public Object primary;
    public Object secondary;
    public int index;
    public int mode;
    public boolean startPending;
    public boolean stopPending;

    // A track counts as active unless its state is 0
    public static boolean isActive(Track track) {
        return (track.getState() != 0);
    }

    // Marks the track final; resettable tracks also record the given time
    public static void resetWithTime(Track track, long time) {
        track.markFinal();
        if (track instanceof ResettableTrack) {
            ResettableTrack resettable = (ResettableTrack) track;
            Checks.checkState(resettable.bound);
            resettable.timestamp = time;
        }
    }

    public void deactivate(Track track, Tracker tracker) {
        // The track must occupy one of the two slots; an inactive track is left untouched.
        Checks.checkState((Track) primary == track || (Track) secondary == track);

        if (!isActive(track))
            return;

        // If the tracker is following this track, its current and pending entries are cleared and
        // changed is flagged before teardown.
        if (track == (Track) tracker.current) {
            tracker.pendingTrack = null;
            tracker.current = null;
            tracker.changed = true;
        }

        // Only a state-2 track is stopped, but every active track reaching here is released.
        if (track.getState() == 2) {
            // Stop
            track.stop();
        }
        track.release();
    }

    public int activeCount() {
        final int primaryCount = isActive((Track) primary) ? 1 : 0;
        final Track secondaryTrack = (Track) secondary;
        final int secondaryCount = secondaryTrack != null && isActive(secondaryTrack) ? 1 : 0;

        return primaryCount + secondaryCount;
    }

    public Track selectCurrent(Group group) {
        final Track secondaryTrack = (Track) secondary;
        final Track primaryTrack = (Track) primary;

        // Resources are matched by identity. A null group or an empty resource at index yields
        // null, and the primary wins when both tracks match.
        if (group != null) {
            final Resource[] resources = group.resources;
            if (resources[index] != null) {
                if (primaryTrack.getResource() == resources[index]) {
                    return primaryTrack;
                } else if ((secondaryTrack != null) && (secondaryTrack.getResource() == resources[index])) {
                    return secondaryTrack;
                }
            }
        }

        return null;
    }

    public boolean canUse(Group group, Track track) {
        // A null track, or one without a resource, is usable. A track holding the group's resource
        // qualifies if satisfied, or if config is enabled, the parent is prepared and the track is
        // resettable, passive or at or above the parent's level; otherwise it passes only if the
        // parent holds the same resource at index.
        if (track != null) {
            Resource resource = group.resources[index];
            if (track.getResource() != null) {
                if (track.getResource() == resource) {
                    if ((resource == null) || track.isSatisfied()) {
                        return true;
                    }

                    Group parent = group.parentGroup;
                    if (group.config.enabled && parent != null && parent.prepared && (track instanceof ResettableTrack
                            || track instanceof PassiveTrack || track.getPriority() >= parent.getLevel())) {
                        return true;
                    }
                }
                Group parent = group.parentGroup;
                if ((parent == null) || (parent.resources[index] != track.getResource())) {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean isProviding() {
        return (mode == 2) || (mode == 4) || (mode == 3);
    }

    public boolean hasActiveChild() {
        // Modes other than 0, 2 and 4 are judged by the secondary track, which must then be
        // non-null; the rest are judged by the primary.
        if ((mode != 0) && (mode != 2) && (mode != 4)) {
            Track secondaryTrack = (Track) secondary;
            return secondaryTrack.getState() != 0;
        }
        return isActive((Track) primary);
    }

    public void resetSlot(boolean isPrimary) {
        if (isPrimary) {
            // Each pending flag triggers at most one reset, because it is cleared afterwards.
            if (startPending) {
                ((Track) primary).reset();
                startPending = false;
            }
        } else {
            if (stopPending) {
                ((Track) secondary).reset();
                stopPending = false;
            }
        }
    }

    public int update(Track track, Group group, Chooser choser, Tracker tracker) {
        Track primaryTrack = (Track) primary;
        // Null or inactive tracks, and tracks that mode excludes, return 1 with no action.
        if ((track != null) && track.getState() != 0) {
            if (track == primaryTrack) {
                if ((mode == 2) || (mode == 4)) {
                    return 1;
                }
            }

            if ((track == (Track) secondary) && (mode == 3)) {
                return 1;
            }
            Resource resource = track.getResource();
            boolean resourceChanged = resource != group.resources[index];
            boolean hasSetup = choser.hasSetup(index);

            // With no chooser setup for index, or a changed resource, an attached track is set up
            // again with the group's current resource and views copied from the setup's dimensions
            // (none if the setup is null), returning 3.
            if (!hasSetup || resourceChanged) {
                if (!track.isDetached()) {
                    SetupParams params = ((SetupParams[]) choser.setups)[index];
                    int nViews = params != null ? params.slots.length : 0;

                    Dimensions[] views = new Dimensions[nViews];
                    for (int idx = 0; idx < nViews; idx++) {
                        views[idx] = params.dimensions[idx];
                    }

                    Resource resource1 = group.resources[index];

                    track.setup(views, resource1, group.getLevel(), group.context, group.config.mode);
                    return 3;
                }
                // A detached track that cannot be aborted returns 0. An abortable one is
                // deactivated, and its slot is reset when there was no setup or mode is 2, 3 or 4;
                // both cases return 1.
                if (!track.isAbortable()) {
                    return 0;
                }
                deactivate(track, tracker);
                if (!hasSetup || isProviding()) {
                    resetSlot(track == primaryTrack);
                    return 1;
                }
            }
        }
        return 1;
    }

    public void ensureStarted() {
        // Each inactive slot is reset if its pending flag is set; a missing secondary is skipped.
        if (!isActive((Track) primary)) {
            resetSlot(true);
        }

        Track secondaryTrack = (Track) secondary;
        if (secondaryTrack != null) {
            if (secondaryTrack.getState() != 0) {
                return;
            }
            resetSlot(false);
        }

    }


    public void startIfReady() {
        Track secondaryTrack = (Track) secondary;
        Track primaryTrack = (Track) primary;

        // The primary has precedence: if it is in state 1 and mode is not 4, it starts and the
        // secondary is not checked on this call.
        if (primaryTrack.getState() == 1 && mode != 4) {
            primaryTrack.start();
            return;
        }
        if (secondaryTrack != null && secondaryTrack.getState() == 1 && mode != 3) {
            secondaryTrack.start();
        }

    }
}
