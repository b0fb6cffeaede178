/*
 * Runs a shell command with a time limit and collects its standard output as text. executeCommand
 * starts the process and drains its error and output streams on two reader threads. It then waits
 * on a Console thread that blocks in waitFor, joining it for at most the timeout. A null exit code
 * after that wait means the command was still running, which is reported as ERR_EXECUTE_TIMEOUT
 * with null output. An IOException from starting the process is reported as ERR_IO_EXCEPTION.
 */
package com.tencent.wns.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Console extends Thread {
	// 执行失败，因出现IO错误
	public static final int ERR_IO_EXCEPTION = Integer.MAX_VALUE;

	// 命令执行超时
	public static final int ERR_EXECUTE_TIMEOUT = Integer.MIN_VALUE;

	protected Process process = null;
	/**
	 * Stays null until waitFor returns, including when this thread is interrupted, and
	 * executeCommand reads a null as a timeout; the value is written on this thread and read by
	 * the caller after join, which makes the write visible.
	 */
	protected Integer exitCode = null;

	public Console(Process theProcess) {
		process = theProcess;
	}

	public Integer getExitCode() {
		return exitCode;
	}

	public void run() {
		try {
			exitCode = process.waitFor();
		} catch (InterruptedException e) {
		}
	}

	public static class ConsoleResult {
		protected int exitCode = 0;
		protected String result = null;

		public ConsoleResult(int code, String result) {
			this.setExitCode(code);
			this.setResult(result);
		}

		public int getExitCode() {
			return exitCode;
		}

		public String getResult() {
			return result;
		}

		public void setExitCode(int exitCode) {
			this.exitCode = exitCode;
		}

		public void setResult(String result) {
			this.result = result;
		}

		/**
		 * May return null, since timed-out and failed runs carry null output.
		 */
		public String toString() {
			return getResult();
		}
	}

	public static ConsoleResult executeCommand(String cmdString, long timeout) {
		Process process = null;
		Console watchThread = null;
		Thread outputThread = null;
		BufferedReader reader = null;
		Integer exitCode = null;
		String result = "";
		try {
			process = Runtime.getRuntime().exec(cmdString);
			(new Thread(new InputStreamRunnable(process.getErrorStream(),
					"ErrorStream"))).start();
			// Standard output is drained while the command runs, so a full pipe cannot block it.
			InputStreamRunnable output = new InputStreamRunnable(process.getInputStream(),
					"InputStream");
			outputThread = new Thread(output);
			outputThread.start();
			watchThread = new Console(process);
			watchThread.start();
			// Thread.join treats 0 as no limit, so a timeout of 0 never yields the timeout code,
			// while 5000 makes the caller wait at most five seconds.
			watchThread.join(timeout);
			exitCode = watchThread.getExitCode();
			if (exitCode == null) {
				/*
				 * Integer value representing the minimum value in signed
				 * 32-bit
				 * 
				 * @see java.lang.Integer#MIN_VALUE
				 */
				exitCode = Integer.MIN_VALUE;
				result = null;
			} else {
				// Once the process has exited, waiting for the reader to reach end of stream makes
				// sure every line is in the text before it is read.
				outputThread.join();
				result = output.getText();
			}
		} catch (InterruptedException ex) {
			watchThread.interrupt();
			// Reported like a timeout, with no output.
			exitCode = Integer.MIN_VALUE;
			result = null;
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			e.printStackTrace();
			/*
			 * Integer value representing the maximum value in signed 32-bit
			 * 
			 * @see java.lang.Integer#MAX_VALUE
			 */
			exitCode = Integer.MAX_VALUE;
			result = null;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		ConsoleResult consoleResult = new ConsoleResult(exitCode, result);
		return consoleResult;

	}

	/**
	 * Reads one stream line by line as UTF-8 until end of stream; executeCommand keeps no
	 * reference to the error-stream instance, so its text is dropped.
	 */
	public static class InputStreamRunnable implements Runnable {
		BufferedReader bReader = null;
		String type = null;
		StringBuilder text = new StringBuilder();

		public InputStreamRunnable(InputStream is, String tString) {
			try {
				bReader = new BufferedReader(new InputStreamReader(
						new BufferedInputStream(is), "UTF-8"));
				type = tString;
			} catch (Exception ex) {
			}
		}

		public String getText() {
			return text.toString();
		}

		public void run() {
			String line;
			int lineNum = 0;
			try {
				while ((line = bReader.readLine()) != null) {
					// Lines are counted and kept, joined with no separator; reading keeps the
					// stream empty.
					lineNum++;
					text.append(line);
				}
				bReader.close();
			} catch (Exception ex) {
			}
		}
	}

}
