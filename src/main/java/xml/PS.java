/*
 * Drives a particle emitter made of several ports over time. Emission can come from an explicit
 * Trigger call, or from run choosing an entry of the time table and triggering the ports listed
 * for it. Each run call first steps every alive port, then drops finished ports that have no live
 * particles left. After that it stops emission once the active period has passed, and finally
 * advances each port's particles. addPorts holds only the ports from the latest trigger, and those
 * are the ones linkNote binds to a note.
 */
package xml;

import com.angle.AngleUI;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Note;
import com.prilaro.touchmusic_ol.Note1;
import com.prilaro.touchmusic_ol.Tools;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;

//粒子生成器
public class PS extends EP {
	private static final String OP = "op";
	private static final String LZDEADDATA = "lzDeadData";
	/**
	 * Each row is read as {start time, active period T}, and rows are searched in order of their
	 * start time.
	 */
	public int time[][];
	int op[];
	public Port mPorts[];
	private ArrayList<Port> alivePorts;
	private ArrayList<Port> addPorts;
	int liveRange[];
	/**
	 * One row of port indices per time row; a null row means port 0 alone is triggered.
	 */
	private int tPorts[][];
	private int T;
	private int curPortIndex;
	// 粒子生成器位置
	AngleVector mPosition = new AngleVector();
	LzMoveRule LzMRs[];
	Effect LzStyle[];

	void createLz() {
		for (int i = 0; i < mPorts.length; i++)
			mPorts[i].createLz();
	}

	void setTPorts(int p[][]) {
		// A null p with a time table gives all-null rows, so every time entry triggers port 0.
		if (p == null && time != null) {
			tPorts = new int[time.length][];
		} else
			tPorts = p;
	}

	void setPorts(ArrayList<Port> portL) {
		mPorts = new Port[portL.size()];
		for (int i = 0; i < mPorts.length; i++)
			mPorts[i] = portL.get(i);
		alivePorts = new ArrayList<Port>(mPorts.length);
		addPorts = new ArrayList<Port>(mPorts.length);
	}

	void setLzMR(ArrayList<LzMoveRule> list) {
		if (list.size() == 0)
			return;
		LzMRs = new LzMoveRule[list.size()];
		for (int i = 0; i < LzMRs.length; i++) {
			LzMRs[i] = list.get(i);
		}
	}

	public PS() {
	}

	@Override
	public EP copySelf() {
		PS copy = new PS();
		copy.T = T;
		copy.posData = posData;
		copy.liveRange = liveRange;
		copy.op = op;
		if (mPorts != null) {
			copy.mPorts = new Port[mPorts.length];
			for (int i = 0; i < mPorts.length; i++) {
				copy.mPorts[i] = new Port(mPorts[i], copy);
			}
			copy.alivePorts = new ArrayList<Port>(mPorts.length);
			copy.addPorts = new ArrayList<Port>(mPorts.length);
		}
		copy.LzStyle = LzStyle;
		copy.LzMRs = LzMRs;
		copy.createLz();
		return copy;
	}

	public PS(Attributes att) {
		for (int i = 0; i < att.getLength(); i++) {
			String tempStr = att.getLocalName(i);
			if (tempStr.equals(OP)) {
				String tempSs[] = att.getValue(i).split(",");
				op = new int[tempSs.length];
				for (int k = 0; k < op.length; k++)
					op[k] = Integer.parseInt(tempSs[k]);
			} else if (tempStr.equals(LZDEADDATA)) {
				String tempSs[] = att.getValue(i).split(",");
				liveRange = new int[tempSs.length];
				for (int k = 0; k < liveRange.length; k++)
					liveRange[k] = Integer.parseInt(tempSs[k]);
			} else if (tempStr.equals("posData")) {
				String tempSs[] = String.valueOf(att.getValue(i)).split(",");
				posData = new int[tempSs.length];
				for (int k = 0; k < tempSs.length; k++)
					posData[k] = Integer.parseInt(tempSs[k]);
			}
		}
		// With no posData attribute the origin defaults to (0, 0).
		if (posData == null)
			posData = new int[2];
	}

	void genT() {
		// A zero period means no limit, so it is replaced by Tools.MAXTIME.
		if (T == 0) {
			T = Tools.MAXTIME;
		}
	}

	public void Trigger(int time, int ports[]) {
		Init();
		startTime = time;
		addPorts.clear();
		// With no port list only port 0 is triggered, and curPortIndex records it so run can init
		// that same port.
		if (ports == null) {
			curPortIndex = 0;
			Port tempP = mPorts[curPortIndex];
			addPorts.add(tempP);
			if (!alivePorts.contains(tempP))
				alivePorts.add(tempP);
		} else {
			for (int i = 0; i < ports.length; i++) {
				Port tempP = mPorts[ports[i]];
				addPorts.add(tempP);
				if (!alivePorts.contains(tempP))
					alivePorts.add(tempP);
			}
		}
	}

	private int startTime;

	@Override
	public boolean run(int Time) {
		if (time != null) {
			int saveIndex = timeIndex;
			// Moves timeIndex to the last row whose start is at or before Time; with time =
			// {{0,500},{1000,0}} and Time = 1200 it moves from 0 to 1, sets T to MAXTIME and
			// triggers at 1000.
			while (timeIndex + 1 < time.length && Time >= time[timeIndex + 1][0])
				timeIndex++;
			while (timeIndex >= 0 && Time < time[timeIndex][0])
				timeIndex--;
			// Time is earlier than the first row, so nothing is emitting yet.
			if (timeIndex < 0)
				return false;
			if (timeIndex != saveIndex) {
				T = time[timeIndex][1];
				if (T == 0)
					T = Tools.MAXTIME;
				int tempPortIDs[] = tPorts[timeIndex];
				Trigger(time[timeIndex][0], tempPortIDs);
				if (tempPortIDs == null)
					mPorts[curPortIndex].init();
				else {
					for (int i = 0; i < tempPortIDs.length; i++)
						mPorts[tempPortIDs[i]].init();
				}
			}
		}
		int tempTime = Time - startTime;
		if (tempTime < 0)
			return false;
		// The loop runs backwards so that removing a port does not skip the next one; a port in
		// state 3 stays until its live particle list is empty.
		for (int i = alivePorts.size() - 1; i >= 0; i--) {
			Port tempPort = alivePorts.get(i);
			if (tempPort.state == 3) {
				if (tempPort.aliveL == null || tempPort.aliveL.size() == 0)
					alivePorts.remove(i);
			} else
				tempPort.step();
		}
		if (alivePorts.size() == 0)
			return false;
		// Emission stops once elapsed time reaches T plus one frame step, and it stops only once
		// per trigger because isStop is checked.
		if (!isStop && tempTime >= T + AngleUI.step)
			stop();
		for (int i = alivePorts.size() - 1; i >= 0; i--) {
			Port tempPort = alivePorts.get(i);
			if (tempPort.aliveL != null) {
				tempPort.lzStep();
			}
		}
		return true;
	}

	@Override
	public void draw(GL10 gl) {
		int tempSize = alivePorts.size();
		for (int i = 0; i < tempSize; i++)
			alivePorts.get(i).draw(gl);
	}

	public void clearLz() {
		// Every port is forced into state 3 and each live particle is moved to its port's dead
		// list.
		alivePorts.clear();
		for (int i = 0; i < mPorts.length; i++) {
			Port tempPort = mPorts[i];
			tempPort.state = 3;
			if (tempPort.aliveL == null)
				continue;
			for (int k = tempPort.aliveL.size() - 1; k >= 0; k--) {
				LZ tempLz = tempPort.aliveL.remove(k);
				tempPort.deadL.add(tempLz);
			}
		}
	}

	@Override
	void Init() {
		isStop = false;
		// 初始化粒子生成器模板原点位置
		if (posData.length == 2) {
			mPosition.mX = posData[0];
			mPosition.mY = posData[1];
		} else if (posData.length == 4) {
			mPosition.mX = Tools.GetRandom(posData[0], posData[0] + posData[2]);
			mPosition.mY = Tools.GetRandom(posData[1], posData[1] + posData[3]);
		}
	}

	public void linkNote(Note note) {
		for (int i = addPorts.size() - 1; i >= 0; i--) {
			addPorts.get(i).linkNote(note);
		}
	}

	public void linkNote(final Note1 note, int time) {
		for (int i = addPorts.size() - 1; i >= 0; i--) {
			addPorts.get(i).linkNoteL(note, time);
		}
	}

	@Override
	public void stop() {
		isStop = true;
		for (int i = alivePorts.size() - 1; i >= 0; i--)
			alivePorts.get(i).stop();
	}
}
