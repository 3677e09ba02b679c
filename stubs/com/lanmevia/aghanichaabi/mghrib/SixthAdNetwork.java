// Stand-in: the ad network is not rebuilt here; like NoOpAdNetwork it shows nothing.
package com.lanmevia.aghanichaabi.mghrib;

public class SixthAdNetwork extends NoOpAdNetwork {
}
