/*
 * Acts as a static front end to a native encryption library. A static initializer checks the
 * device and loads the cryptIO library, and every public method repeats that check before calling
 * its native counterpart. The check rejects Android versions older than Ice Cream Sandwich, x86 or
 * emulated devices, and CPUs reported below ARM version 7 by os.arch or /proc/cpuinfo, signalling
 * each case with UnsupportedException. The key and exclude-path setters print that exception and
 * skip the native call, while install passes it on to the caller.
 */
package cn.norvavio.cryptio;

import android.os.Build;

import cn.norvavio.cryptio.exception.UnsupportedException;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;

public class CryptIO {

	private static boolean initialized = false;
	private static boolean x86Detected = false;

	/**
	 * 替换全局密钥
	 *
	 * @param newkey
	 *            替换密钥的数组
	 */
	public static void setKey(byte[] newkey) {
		try {
			checkDeviceSupport();
			// This is reached only when the check passes, the same condition under which the
			// static initializer loaded the library.
			nativeSetKey(newkey);
		} catch (UnsupportedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加用户的密钥
	 *
	 * @param path
	 *            对应的路径
	 * @param keydata
	 *            密钥内容
	 */
	public static void addUserKey(String path, byte[] keydata) {
		try {
			checkDeviceSupport();
			nativeAddUserKey(path, keydata);
		} catch (UnsupportedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安装新密钥方法
	 * @param bytes 密钥内容
	 * @throws UnsupportedException 平台不支持
     */
	public static void install(byte[] bytes) throws UnsupportedException {
		// Unlike the other entry points, this lets UnsupportedException reach the caller.
		checkDeviceSupport();
		nativeInstall(bytes);
	}

	/**
	 * 添加加密模块的绕过加密路径，即不能使用加密的路径列表
	 *
	 * @param paths
	 *            路径数组
	 */
	public static void addExcludePaths(String[] paths) {
		try {
			checkDeviceSupport();
			nativeAddExcludePath(paths);
		} catch (UnsupportedException e) {
			e.printStackTrace();
		}
	}

	/* 加载so文件 */
	static {
		try {
			checkDeviceSupport();
			// This runs only if the device check passes; on a rejected device the library is not
			// loaded.
			System.loadLibrary("cryptIO");
		} catch (UnsupportedException e) {
			e.printStackTrace();
		}
		x86Detected = false;
		initialized = true;
	}

	/**
	 * 入口方法，验证检查cpu平台
	 *
	 * @throws UnsupportedException
	 *             平台不对的异常
	 */
	private static final synchronized void checkDeviceSupport()
			throws UnsupportedException {
		initialized = true;
		// The checks run in order: API level, x86 detection, os.arch, then /proc/cpuinfo, and the
		// first failure throws.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			throw new UnsupportedException("Unsupported Android Version "
					+ Build.VERSION.SDK_INT);

		if (isX86Cpu()) {
			x86Detected = true;
			throw new UnsupportedException("Unsupported x86 Device");
		} else {
			if (!checkOsArch()) {
				throw new UnsupportedException("Cannot check CPU Info");
			} else if (!checkCpuInfoArch()) {
				throw new UnsupportedException("Cannot check CPU Info");
			} else {
				return;
			}
		}
	}

	/**
	 * 是否为X86处理器
	 *
	 * @return true 是x86处理器
	 */
	private static boolean isX86Cpu() {

		try {

			// Before API 21 the single CPU_ABI is read; later, the first (preferred) entry of
			// SUPPORTED_ABIS. Any primary ABI not starting with "arm", such as "x86_64", counts as
			// x86, and any reflection failure falls through to the next probe.
			if (Build.VERSION.SDK_INT < 21) {

				Field fieldAbi = Build.class.getField("CPU_ABI");
				String cpuAbi = (String) fieldAbi.get(null);
				if (!(cpuAbi.startsWith("arm"))) {
					return true;
				}
			} else {

				Field fieldAbi = Build.class.getField("SUPPORTED_ABIS");
				String[] cpuAbis = (String[]) fieldAbi.get(null);
				String cpuAbi = cpuAbis[0];
				if (!(cpuAbi.startsWith("arm"))) {
					return true;
				}
			}

		} catch (Exception e) {
		}

		try {
			// A HOUDINI_ABI field on Build, if present, counts as x86.
			Field fieldAbi = Build.class.getField("HOUDINI_ABI");
			if (fieldAbi != null) {
				return true;
			}
		} catch (NoSuchFieldException e) {
		}

		BufferedReader br = null;
		try {
			// Any cpuinfo line containing "Intel" counts as x86; an unreadable file counts as not
			// x86.
			br = new BufferedReader(new FileReader("/proc/cpuinfo"));
			for (String line = null; (line = br.readLine()) != null;
					/* empty */) {
				if (line.contains("Intel"))
					return true;
			}
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(br);
		}
	}

	/**
	 * 防止错误ABI加载
	 *
	 * @return true 否则抛出异常
	 * @throws UnsupportedException
	 *             不支持的平台
	 */
	private static boolean checkCpuInfoArch() throws UnsupportedException {
		String line;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("/proc/cpuinfo"));
			// Only the first line containing "architecture" is parsed. A file with no such line
			// passes, while an unreadable file fails.
			while ((line = br.readLine()) != null)
				if (line.contains("architecture")) {
					return parseArchitecture(line);
				}
		} catch (IOException _ex) {
			return false;
		} finally {
			closeQuietly(br);
		}
		return true;
	}

	/**
	 * 去掉对不支持的平台的加密使用
	 *
	 * @return 支持加密返回true
	 */
	private static boolean checkOsArch() throws UnsupportedException {
		String os_arch = System.getProperty("os.arch");
		// A null or empty os.arch fails the check. Values starting with "armv5", and exactly
		// "i686" or "i386", throw; any other value, such as "armv7l", passes.
		if ((os_arch == null) || (os_arch.length() == 0)) {
			return false;
		} else {
			if (os_arch.startsWith("armv5") || os_arch.equals("i686")
					|| os_arch.equals("i386")) {
				throw new UnsupportedException("Unsupported CPU architecture: "
						+ os_arch);
			} else {
				return true;
			}
		}
	}

	/**
	 * 解析平台
	 *
	 * @param line
	 *            平台名称
	 * @return 为真，不支持的平台就抛出异常
	 * @throws UnsupportedException 不支持的平台
	 */
	private static boolean parseArchitecture(String line)
			throws UnsupportedException {
		// Only the character after the last space is examined. For example, "CPU architecture: 7"
		// gives '7', which is accepted; "... 6" throws; a non-digit value returns false, which the
		// caller treats as a failure.
		int sindex = line.lastIndexOf(' ');
		int index = -1;
		if ((sindex > -1) && (sindex + 1 < line.length())) {
			if (Character.isDigit(line.charAt(index = sindex + 1))) {
				if (line.charAt(index) < '7')
					throw new UnsupportedException("Unsupported " + line);
				return true;
			}
		}
		return false;
	}

	/**
	 * io关闭,关闭失败不抛异常
	 *
	 * @param c
	 *            关闭对象
	 */
	private static void closeQuietly(Closeable c) {
		// A null value is tolerated because the reader stays null when opening the file throws.
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException exception) {
		}
	}

	/**
	 * so文件的安装方法
	 *
	 * @param bytes
	 *            安装新密钥的bytes
	 */
	private static native void nativeInstall(byte[] bytes);

	/**
	 * jni添加加密模块的绕过加密路径，即不能使用加密的路径列表
	 *
	 * @param bytes
	 *            路径名称
	 */
	private static native void nativeAddExcludePath(String[] bytes);

	/**
	 * jni添加全局密钥
	 *
	 * @param newkey
	 *            密钥内容
	 */
	private static native void nativeSetKey(byte[] newkey);

	/**
	 * jni添加用户账号的密钥
	 *
	 * @param path
	 *            路径
	 * @param keydata
	 *            密钥内容数组
	 */
	private static native void nativeAddUserKey(String path, byte[] keydata);
}
