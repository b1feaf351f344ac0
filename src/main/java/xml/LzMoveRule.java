/*
 * Builds one particle movement rule from the attributes of a single XML element. Each attribute is
 * matched by local name and its text is parsed into a field. Attributes with other names are
 * ignored, and a malformed number throws from its parse call.
 */
package xml;

import com.angle.AngleVector;

import org.xml.sax.Attributes;

public class LzMoveRule {
	private static final String DOWNEDGE = "downEdge";
	private static final String ACCY = "accY";
	private static final String ACCX = "accX";
	private static final String EANGLE = "endAngle";
	private static final String SANGLE = "startAngle";
	private static final String MAXSPEED = "maxSpeed";
	private static final String MINSPEED = "minSpeed";
	private static final String ACCCDT = "accCDT";
	/**
	 * Stays -1000 unless a downEdge attribute is given.
	 */
	int downEdge = -1000;
	byte moveType;
	int accCDT;
	float minSpeed, maxSpeed;
	int startAngle, endAngle;
	/**
	 * Defaults to true; once an isDyn attribute is present, only the text "true", in any letter
	 * case, keeps it true.
	 */
	boolean isDynamic = true;
	AngleVector acc = new AngleVector();
	VirtualTrack vts[];

	public LzMoveRule(Attributes att, VirtualTrack[] pVts) {
		for (int i = 0; i < att.getLength(); i++) {
			String tempStr = att.getLocalName(i);
			if (tempStr.equals("moveType"))
				moveType = Byte.parseByte(att.getValue(i));
			else if (tempStr.equals(ACCCDT))
				accCDT = Integer.parseInt(att.getValue(i));
			else if (tempStr.equals(MINSPEED))
				minSpeed = Float.parseFloat(att.getValue(i));
			else if (tempStr.equals(MAXSPEED))
				maxSpeed = Float.parseFloat(att.getValue(i));
			else if (tempStr.equals(ACCX))
				acc.mX = Float.parseFloat(att.getValue(i));
			else if (tempStr.equals(ACCY))
				acc.mY = Float.parseFloat(att.getValue(i));
			else if (tempStr.equals(SANGLE))
				startAngle = Integer.parseInt(att.getValue(i));
			else if (tempStr.equals(EANGLE))
				endAngle = Integer.parseInt(att.getValue(i));
			else if (tempStr.equals(DOWNEDGE))
				downEdge = Integer.parseInt(att.getValue(i));
			else if (tempStr.equals("isDyn"))
				isDynamic = Boolean.parseBoolean(att.getValue(i));
			else if (tempStr.equals("vtID")) {
				// vtID holds comma-separated indices into pVts, so "2,0" gives vts = {pVts[2],
				// pVts[0]}; the rule keeps references to those shared tracks, and an index outside
				// pVts throws.
				String tempSs[] = att.getValue(i).split(",");
				vts = new VirtualTrack[tempSs.length];
				for (int k = 0; k < vts.length; k++) {
					vts[k] = pVts[Integer.parseInt(tempSs[k])];
				}
			}
		}
	}
}
