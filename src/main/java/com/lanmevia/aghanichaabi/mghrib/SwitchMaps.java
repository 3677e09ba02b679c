/*
 * Maps enum ordinals to case numbers starting at 1 for switch statements over four enums, so a
 * switch keys on these numbers rather than on raw ordinals. Each entry is set in its own try
 * block. A NoSuchFieldError, raised when a constant is absent at run time, skips only that entry
 * and leaves 0, which matches no case.
 */
package com.lanmevia.aghanichaabi.mghrib;

final class SwitchMaps {
    /**
     * Arrays are sized by values().length, so every ordinal has a slot, and unlisted ones stay 0.
     */
    static final int[] $SwitchMap$com$lanmevia$aghanichaabi$mghrib$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$lanmevia$aghanichaabi$mghrib$PlaylistStatus;
    static final int[] $SwitchMap$com$lanmevia$aghanichaabi$mghrib$PlayerState;
    static final int[] $SwitchMap$com$lanmevia$aghanichaabi$mghrib$RepeatMode;

    static {
        try {
            // SEQUENTIAL maps to 1 and SHUFFLE to 2 whatever their ordinals are, so reordering the
            // enum does not change the case numbers.
            $SwitchMap$com$lanmevia$aghanichaabi$mghrib$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmevia$aghanichaabi$mghrib$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // PlaylistStatus cases: saving is 1, loading is 2, expanding is 3.
        $SwitchMap$com$lanmevia$aghanichaabi$mghrib$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$lanmevia$aghanichaabi$mghrib$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmevia$aghanichaabi$mghrib$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmevia$aghanichaabi$mghrib$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // PlayerState cases: Preparing is 1, Stopped is 2, Playing is 3, Paused is 4.
        $SwitchMap$com$lanmevia$aghanichaabi$mghrib$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$lanmevia$aghanichaabi$mghrib$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmevia$aghanichaabi$mghrib$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmevia$aghanichaabi$mghrib$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmevia$aghanichaabi$mghrib$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // RepeatMode cases: OFF is 1, ONE_TRACK is 2, ALL_TRACKS is 3.
        $SwitchMap$com$lanmevia$aghanichaabi$mghrib$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$lanmevia$aghanichaabi$mghrib$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmevia$aghanichaabi$mghrib$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmevia$aghanichaabi$mghrib$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
