/*
 * Keeps a static, process-wide set of ad network objects and a fallback position that every
 * instance shares. The dispatch methods forward the host activity's create, start and stop calls
 * to each network that is not null, in one fixed order. As the AdFallbackListener,
 * resetFallbackIndex sets the position back to 0. showNextFallbackNetwork moves the position
 * forward by one and looks for a network at or after it. If a network is chosen, it wires that
 * network to this listener and hands it a child view.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.app.Activity;
import android.view.View;

public final class FallbackAdManager implements AdFallbackListener {
    /**
     * Both flags are constant false, so every block guarded by them is skipped.
     */
    private static final boolean debugEnabled = false;
    private static final boolean verboseEnabled = false;
    /**
     * With debugEnabled false this is Math.max(0, 7) = 7, the last position the fallback scan
     * tries.
     */
    private static final int maxFallbackIndex = Math.max(debugEnabled ? 1 : 0, 7);
    /**
     * Static int slots that all start at -1, except networkIndex6, which starts at 0.
     */
    private static int networkIndex1 = -1;
    private static int networkIndex2 = -1;
    private static int networkIndex3 = -1;
    private static int networkIndex4 = -1;
    private static int networkIndex5 = -1;
    private static int networkIndex6 = 0;
    private static int networkIndex7 = -1;
    private static int networkIndex8 = -1;
    private static int networkIndex9 = -1;
    private static int networkIndex10 = -1;
    private static int networkIndex11 = -1;
    private static int networkIndex12 = -1;
    private static int networkIndex13 = -1;
    private static int networkIndex14 = -1;
    private static int networkIndex15 = -1;
    private static int networkIndex16 = -1;
    private static int networkIndex17 = -1;
    private static int networkIndex18 = -1;
    private static int networkIndex19 = -1;
    private static int networkIndex20 = -1;
    private static int networkIndex21 = -1;
    private static int networkIndex22 = -1;
    private static int networkIndex23 = -1;
    private static int networkIndex24 = -1;
    private static int networkIndex25 = -1;
    private static int networkIndex26 = -1;
    /**
     * Each network reference stays null until it is assigned. The dispatch methods skip null ones,
     * so a network created later receives only the lifecycle calls that follow its creation.
     */
    private static CloudAdNetwork cloudNetwork;
    private static SecondAdNetwork secondNetwork;
    private static ThirdAdNetwork thirdNetwork;
    private static FourthAdNetwork fourthNetwork;
    private static FifthAdNetwork fifthNetwork;
    private static LeadBoltAdNetwork leadBoltNetwork;
    private static SixthAdNetwork sixthNetwork;
    private static SeventhAdNetwork seventhNetwork;
    private static EighthAdNetwork eighthNetwork;
    private static NoOpAdNetwork ninthNetwork;
    private static TenthAdNetwork tenthNetwork;
    private static EleventhAdNetwork eleventhNetwork;
    private static TwelfthAdNetwork twelfthNetwork;
    /**
     * Static, so every FallbackAdManager instance advances and resets the same position. It starts
     * at 0.
     */
    private static int currentFallbackIndex;
    private static boolean networkFlag = false;


    /**
     * Calls onCreate on each non-null network, in the order the fields are declared.
     */
    static void dispatchCreate(Activity activity) {
        if (cloudNetwork != null) {
            cloudNetwork.onCreate(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.onCreate(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onCreate(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onCreate(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onCreate(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onCreate(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.onCreate(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.onCreate(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onCreate(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.onCreate(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.onCreate(activity);
        }
        if (eleventhNetwork != null) {
            eleventhNetwork.onCreate(activity);
        }
        if (twelfthNetwork != null) {
            twelfthNetwork.onCreate(activity);
        }
    }

    static void releaseNetworks() {
        if (cloudNetwork != null) {
            CloudAdNetwork network = cloudNetwork;
        }
        if (secondNetwork != null) {
            SecondAdNetwork network = secondNetwork;
        }
        if (thirdNetwork != null) {
            ThirdAdNetwork network = thirdNetwork;
        }
        if (fourthNetwork != null) {
            FourthAdNetwork network = fourthNetwork;
        }
        if (fifthNetwork != null) {
            FifthAdNetwork network = fifthNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltAdNetwork network = leadBoltNetwork;
        }
        if (sixthNetwork != null) {
            SixthAdNetwork network = sixthNetwork;
        }
        if (seventhNetwork != null) {
            SeventhAdNetwork network = seventhNetwork;
        }
        if (eighthNetwork != null) {
            EighthAdNetwork network = eighthNetwork;
        }
        if (ninthNetwork != null) {
            NoOpAdNetwork noOpAdNetwork = ninthNetwork;
        }
        if (tenthNetwork != null) {
            TenthAdNetwork network = tenthNetwork;
        }
        if (eleventhNetwork != null) {
            EleventhAdNetwork network = eleventhNetwork;
        }
        if (twelfthNetwork != null) {
            TwelfthAdNetwork network = twelfthNetwork;
        }
    }

    /**
     * Forwards onStart with the same order and null checks as dispatchCreate.
     */
    static void dispatchStart(Activity activity) {
        if (cloudNetwork != null) {
            cloudNetwork.onStart(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.onStart(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onStart(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onStart(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onStart(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onStart(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.onStart(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.onStart(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onStart(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.onStart(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.onStart(activity);
        }
        if (eleventhNetwork != null) {
            eleventhNetwork.onStart(activity);
        }
        if (twelfthNetwork != null) {
            twelfthNetwork.onStart(activity);
        }
    }

    static void clearCallbacks() {
    }

    /**
     * Forwards onStop in the same order. A network assigned between start and stop gets onStop
     * without having had onStart.
     */
    static void dispatchStop(Activity activity) {
        if (cloudNetwork != null) {
            cloudNetwork.onStop(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.onStop(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onStop(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onStop(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onStop(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onStop(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.onStop(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.onStop(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onStop(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.onStop(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.onStop(activity);
        }
        if (eleventhNetwork != null) {
            eleventhNetwork.onStop(activity);
        }
        if (twelfthNetwork != null) {
            twelfthNetwork.onStop(activity);
        }
    }

    /**
     * Sets the shared position to 0, so the next showNextFallbackNetwork call scans from 1.
     */
    @Override
    public final void resetFallbackIndex() {
        if (debugEnabled && verboseEnabled) {
            String message = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
        }
        currentFallbackIndex = 0;
    }

    /**
     * A null view does nothing and leaves the position unchanged.
     */
    @Override
    public final void showNextFallbackNetwork(View view) {
        if (view != null) {
            if (debugEnabled && verboseEnabled) {
                String message = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);
            }
            currentFallbackIndex++;  // Increment the current fallback index
            // Stays null unless the loop picks a network, and a null value skips all the wiring
            // below.
            AdNetwork fallbackNetwork = null;

            // Worked example: after a reset the position becomes 1 and the scan covers 1 through
            // 7. Once the position passes 7, the loop body never runs and no network is chosen.
            for (int i = currentFallbackIndex; i <= maxFallbackIndex; i++) {
                // LeadBolt is only picked in debug builds
                if (debugEnabled && i == -1) {
                    // The LeadBolt object is created on its first pick and reused afterwards,
                    // because the field is static.
                    if (leadBoltNetwork == null) {
                        leadBoltNetwork = new LeadBoltAdNetwork();
                    }
                    fallbackNetwork = leadBoltNetwork;
                    if (debugEnabled && verboseEnabled) {
                        String message = "chose LeadBolt, index: " + i;
                    }
                    // The scan stops at the first match, so later positions are not examined.
                    break;
                }
            }

            if (fallbackNetwork != null) {
                // The network is given this manager as its callback and put in fallback mode
                // before it is handed any view.
                fallbackNetwork.callback = this;
                fallbackNetwork.fallbackMode = true;
            }

            if (fallbackNetwork != null) {
                // The child view is looked up by the network's priority. If none is found, the
                // network stays wired but receives no view.
                View chosenView = AdViews.findChild(view, fallbackNetwork.getPriority());
                if (chosenView != null) {
                    fallbackNetwork.isViewReady(chosenView);
                }
            }
        }
    }
}
