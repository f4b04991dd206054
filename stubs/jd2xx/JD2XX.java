/*
 * Stand-in for the jd2xx Java wrapper of FTDI's D2XX driver and for the programmer board behind
 * the FTDI chip: neither the native driver nor the board can be had here. It lists the boards
 * named in the system property jd2xx.devices (comma-separated), reads the MPSSE commands that
 * FtdiMpsse and Programmer send, and answers as the board does. Each board holds 64 words of
 * 16 bits, all 0 at first, kept by description while the JVM runs.
 */
package jd2xx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicIntegerArray;

public class JD2XX {

	private static final Map<String, AtomicIntegerArray> boards = new ConcurrentHashMap<String, AtomicIntegerArray>();

	private AtomicIntegerArray words;
	private int latched;
	private ByteArrayOutputStream commands = new ByteArrayOutputStream();
	private LinkedList<Byte> answers = new LinkedList<Byte>();

	public Object[] listDevicesByDescription() throws IOException {
		String devices = System.getProperty("jd2xx.devices", "").trim();
		return devices.isEmpty() ? new String[0] : devices.split("\\s*,\\s*");
	}

	public synchronized void openByDescription(String description) throws IOException {
		if (!Arrays.asList(listDevicesByDescription()).contains(description)) {
			throw new IOException("Device not found: " + description);
		}
		words = boards.computeIfAbsent(description, d -> new AtomicIntegerArray(64));
		commands.reset();
		answers.clear();
	}

	public synchronized void close() throws IOException {
		words = null;
	}

	/**
	 * This and the setting calls below do nothing here, while the real driver applies each to the
	 * chip.
	 */
	public void resetDevice() throws IOException {
	}

	public void setUSBParameters(int inSize, int outSize) throws IOException {
	}

	public void setChars(int event, boolean eventEnable, int error, boolean errorEnable) throws IOException {
	}

	public void setTimeouts(int read, int write) throws IOException {
	}

	public void setLatencyTimer(int timer) throws IOException {
	}

	public void setFlowControl(int flow, int xon, int xoff) throws IOException {
	}

	/**
	 * Any mode is accepted and MPSSE commands are parsed even without this call, unlike the chip.
	 */
	public void setBitMode(int mask, int mode) throws IOException {
	}

	public synchronized void write(int b) throws IOException {
		write(new byte[] { (byte) b });
	}

	public synchronized void write(byte[] bytes) throws IOException {
		if (words == null) {
			throw new IOException("Device not open");
		}
		commands.write(bytes, 0, bytes.length);
		byte[] stream = commands.toByteArray();
		int done = 0;
		try {
			int length;
			while ((length = commandLength(stream, done)) > 0 && done + length <= stream.length) {
				execute(Arrays.copyOfRange(stream, done, done + length));
				done += length;
			}
		} catch (IOException e) {
			done = stream.length;
			throw e;
		} finally {
			commands.reset();
			commands.write(stream, done, stream.length - done);
		}
	}

	/** Whole length of the MPSSE command at start, 0 while its header is not all here */
	private int commandLength(byte[] stream, int start) throws IOException {
		if (start == stream.length) {
			return 0;
		}
		switch (stream[start] & 0xFF) {
		case 0x8B:
		case 0x8D:
		case 0x97:
			return 1;
		case 0x80:
		case 0x82:
		case 0x86:
			return 3;
		case 0x10:
		case 0x34:
			if (stream.length - start < 3) {
				return 0;
			}
			return 3 + (stream[start + 1] & 0xFF) + ((stream[start + 2] & 0xFF) << 8) + 1;
		default:
			throw new IOException("Unknown MPSSE command " + Integer.toHexString(stream[start] & 0xFF));
		}
	}

	private void execute(byte[] command) {
		if (command[0] == 0x10) {
			receive(Arrays.copyOfRange(command, 3, command.length));
		} else if (command[0] == 0x34) {
			byte[] reply = reply(command[3] & 0xFF);
			for (int i = 0; i < command.length - 3; i++) {
				answers.add(i < reply.length ? reply[i] : 0);
			}
		}
	}

	/** A message clocked out to the board */
	private void receive(byte[] message) {
		int command = message[0] & 0xFF;
		if (command == 0x83 && message.length > 1) {
			latched = words.get(message[1] & 0x3F);
		} else if (command == 0x82 && message.length > 3) {
			words.set(message[1] & 0x3F, ((message[2] & 0xFF) << 8) | (message[3] & 0xFF));
		}
	}

	/** What the board clocks in while a message is clocked out */
	private byte[] reply(int command) {
		if (command == 0x84) {
			return new byte[] { 0x00, 0x01 };
		} else if (command == 0x80) {
			return new byte[] { 0x00, (byte) (latched >> 8), (byte) latched };
		}
		return new byte[0];
	}

	public synchronized int getQueueStatus() throws IOException {
		return answers.size();
	}

	/**
	 * Returns only the bytes already queued, at once, whereas the real driver waits for n bytes
	 * until its read timeout.
	 */
	public synchronized byte[] read(int n) throws IOException {
		byte[] out = new byte[Math.min(n, answers.size())];
		for (int i = 0; i < out.length; i++) {
			out[i] = answers.poll();
		}
		return out;
	}

	public synchronized int read() throws IOException {
		return answers.isEmpty() ? -1 : answers.poll() & 0xFF;
	}
}
