/*
 * Abstract timed element: subclasses draw through OpenGL ES, copy themselves, advance via
 * run(time) and stop; timeIndex starts at -1.
 */
package xml;

import javax.microedition.khronos.opengles.GL10;

public abstract class EP
{
	boolean isStop;

	public abstract void draw(GL10 gl);

	public abstract EP copySelf();

	public abstract boolean run(int time);

	final static String STARTTIME = "startTime";
	final static String POSDATA = "posData";

	int[] posData;

	abstract void Init();
//时间索引 
	public byte timeIndex = -1;

	public abstract void stop();

}
