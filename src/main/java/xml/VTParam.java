/*
 * Holds one track's points, cached segment indices and progress for VirtualTrack.
 */
package xml;

import com.angle.AngleVector;

//VirtualTrack Parameters
public final class VTParam {
	public byte trackID;
	AngleVector sPoint = new AngleVector();
	AngleVector ePoint = new AngleVector();
	int sIndex, eIndex;
	public float progress;
}
