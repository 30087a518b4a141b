/*
 * Records microphone audio into a Speex-encoded file and plays such files back, each on its own
 * background thread. It also converts Speex files to PCM and PCM files to AMR. Each Start method
 * builds a SpeexHelper that holds the device, the file stream, the codec and the running and
 * finished flags. The worker thread handles one frame per pass while the running flag is set. The
 * matching Stop method clears that flag, polls the finished flag every 50 ms, then releases the
 * device, the stream and the codec.
 */
package cn.rennevex.util;

import android.annotation.SuppressLint;
import android.media.AmrInputStream;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import cn.rennevex.dao.ClientConfigDao;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Speex录音，放音辅助类
 */
public class SpeexUtil
{
	/** 录音时音量改变回调 */
	public interface IRecordLevelCallback
	{
		/**
		 * Called on the recording worker thread, not the caller's, once per frame with the
		 * smoothed peak from CalcLevel.
		 */
		void LevelChanged(int level);
	}

	/** 放音结束事件处理者 */
	public interface PlayFinishHandler
	{
		/**
		 * Invoked from StopPlaySpeex, at most once per helper because the handler is cleared
		 * first; it may run on the playback thread or on whichever thread called StopPlaySpeex.
		 */
		void PlayFinished();
	}

	/**
	 * 开始录音
	 * 
	 * @param path
	 *            录音输出文件路径
	 * @param callback
	 *            录音级别变化回调接口
	 */
	@SuppressLint("InlinedApi")
	public static SpeexHelper StartRecordToSpeex(final String path,
			final IRecordLevelCallback callback)
	{
		int sampleRate = SpeexHelper.RecordSampleRate;
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// Rounds the platform minimum down to whole multiples of sampleRate and adds three more;
		// e.g. with minBufferSize 1280 and a sampleRate of 8000, blockSize is 0 and bufferSize is
		// 24000.
		int blockSize = minBufferSize / sampleRate;
		int bufferSize = (blockSize + 3) * sampleRate;
		// A negative result is the error code from getMinBufferSize; null is returned, which
		// StopRecordToSpeex accepts.
		if (minBufferSize < 0)
		{
			return null;
		}
		else
		{
			if (bufferSize < minBufferSize)
				bufferSize = minBufferSize;
			final AudioRecord finalRecord = new AudioRecord(
					MediaRecorder.AudioSource.MIC, sampleRate,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);

			// buffer takes raw reads at the recording rate, inputBuffer holds one Speex frame, and
			// outputBuffer receives encoded bytes (RecordOneFrame skips the write when the encoder
			// reports more than it holds).
			final short[] buffer = new short[SpeexHelper.OriginFrameSize];
			final short[] inputBuffer = new short[SpeexHelper.SpeexFrameSize];
			final byte[] outputBuffer = new byte[65536];

			final SpeexHelper helper = new SpeexHelper();
			helper.CreateEncoder();
			// 如果采样率不是8k，则采样前后的字节数组不一样，所以要对其进行重采样
			if (sampleRate != SpeexHelper.SpeexSampleRate)
			{
				// Each ReSample call turns one OriginFrameSize read into exactly one Speex frame.
				helper.CreateReSample(sampleRate, SpeexHelper.SpeexFrameSize);
			}
			helper.setRecorder(finalRecord);
			// If the file cannot be opened, no stream is set; frames are still encoded but only
			// written when getOutputStream returns non-null.
			try
			{
				FileOutputStream fileOutputStream = new FileOutputStream(path);
				helper.setOutputPath(path);
				helper.setOutputStream(fileOutputStream);
			}
			catch (FileNotFoundException e1)
			{
			}

			// Set before the thread starts so the loop at run() does not exit at once.
			helper.setRecording(true);
			Thread t = new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					int level = 0;
					helper.setRecordFinished(false);
					while (helper.isRecording())
					{
						level = RecordOneFrame(finalRecord, buffer, inputBuffer,
								outputBuffer, helper, false, callback, level);
					}
					// One extra pass with isFinal true lets the encoder flush whatever it still
					// buffers before the finished flag is raised.
					RecordOneFrame(finalRecord, buffer, inputBuffer,
							outputBuffer, helper, true, callback, level);
					helper.setRecordFinished(true);
				}
			});
			// The recorder is started before the worker so its first read hits an active recorder.
			finalRecord.startRecording();
			t.start();
			return helper;
		}
	}

	/** 录制一帧音频数据 */
	private static int RecordOneFrame(AudioRecord finalRecord, short[] buffer,
			short[] inputBuffer, byte[] outputBuffer, SpeexHelper helper,
			boolean isFinal, IRecordLevelCallback callback, int level)
	{
		// Branches on the same static constants that decided whether CreateReSample was called, so
		// ReSample is only used when it exists.
		if (SpeexHelper.RecordSampleRate != SpeexHelper.SpeexSampleRate)
		{
			// A short read is only logged; the frame is still resampled and encoded.
			if (finalRecord.read(buffer, 0, buffer.length) != buffer.length)
			{
				Log.i("Record", "readed is wrong");
			}
			helper.ReSample(buffer, inputBuffer);
		}
		else
		{
			if (finalRecord.read(inputBuffer, 0, inputBuffer.length) != inputBuffer.length)
			{
				Log.i("Record", "readed is wrong");
			}
		}

		// 计算录音级别
		int newLevel = CalcLevel(inputBuffer, callback, level);

		helper.EncodePutData(inputBuffer, isFinal);
		int size = helper.EncodeGetData(outputBuffer, isFinal);
		// Zero means the encoder has no complete output yet, so nothing is written this pass.
		if (size == 0)
		{
			return newLevel;
		}
		if (size > outputBuffer.length)
		{
			Log.e("Record", String.format("缓冲区溢出，当前%d, 需要%d",
					outputBuffer.length, size));
			return newLevel;
		}
		FileOutputStream fileOutputStream = helper.getOutputStream();
		if (fileOutputStream != null)
		{
			try
			{
				fileOutputStream.write(outputBuffer, 0, size);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return newLevel;
	}

	/** 计算音频音量 */
	private static int CalcLevel(short[] inputBuffer, IRecordLevelCallback callback, int level)
	{
		int max = 0;
		for (short b : inputBuffer)
		{
			int abs = Math.abs(b);
			if (abs > max)
				max = abs;
		}
		// Moves one eighth of the way toward the frame peak with integer division; e.g. from level
		// 0 with peak 8000 the level becomes 1000, and the next such frame gives 1000 + 7000/8 =
		// 1875.
		int newLevel = level + (max - level) / 8;
		callback.LevelChanged(newLevel);
		return newLevel;
	}

	/** 停止录音 */
	public static void StopRecordToSpeex(SpeexHelper helper)
	{
		if (helper == null)
			return;
		// The worker sees this on its next loop check, records the final frame and sets the
		// finished flag that the loop below waits for; an interrupt ends the wait early.
		helper.setRecording(false);
		// 等到录音结束
		while (!helper.isRecordFinished())
		{
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		// The recorder is stopped only after the wait, so the worker's last read and write come
		// first.
		if (helper.getRecorder() != null)
		{
			helper.getRecorder().stop();
			helper.getRecorder().release();
			helper.setRecorder(null);
		}
		FileOutputStream fileOutputStream = helper.getOutputStream();
		if (fileOutputStream != null)
		{
			helper.setOutputStream(null);
			try
			{
				fileOutputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		helper.ReleaseEncoder();
		// Mirrors the condition under which StartRecordToSpeex created the resampler.
		if (SpeexHelper.RecordSampleRate != SpeexHelper.SpeexSampleRate)
		{
			helper.ReleaseReSample();
		}
		return;
	}

	/**
	 * 开始放音
	 */
	public static SpeexHelper StartPlaySpeex(final String path,
			PlayFinishHandler handler)
	{
		int sampleRate = SpeexHelper.SpeexSampleRate;
		int minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		minBufferSize = Math.max(minBufferSize, 480); // 至少要480byte的Buffer

		// Receiver mode routes output to the voice-call stream, otherwise to the music stream.
		final AudioTrack track = ClientConfigDao.getIsReceiverMode() ? new AudioTrack(
				AudioManager.STREAM_VOICE_CALL, sampleRate,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
				AudioTrack.MODE_STREAM)
				: new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
						AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
						AudioTrack.MODE_STREAM);
		final SpeexHelper helper = new SpeexHelper();
		helper.CreateDecoder();
		helper.setAudioTrack(track);
		helper.setOnPlayFinished(handler);
		final short[] outputBuffer = new short[SpeexHelper.SpeexFrameSize];
		// Each refill reads at most 200 bytes of the file into the decoder.
		final byte[] inputBuffer = new byte[200];

		try
		{
			helper.setInputStream(new FileInputStream(path));
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}

		helper.setPlaying(true);
		// Captured once before the thread starts; when it is null the worker skips playback and
		// goes straight to finishing and stopping.
		final FileInputStream stream = helper.getInputStream();
		Thread t = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				helper.setPlayFinished(false);
				if (stream != null)
				{
					// Ends when StopPlaySpeex clears the playing flag or when PlayOneFrame returns
					// false at the end of the data.
					while (helper.isPlaying())
					{
						if (!PlayOneFrame(helper, inputBuffer, outputBuffer, track))
							break;
					}
				}
				helper.setPlayFinished(true);
				// The worker raises the finished flag first, so its own StopPlaySpeex call does
				// not wait on itself.
				StopPlaySpeex(helper);
			}
		});
		track.play();
		// 设为最大音量
		float maxVol = AudioTrack.getMaxVolume();
		// AudioTrack.setVolume exists only from API level 21.
		if (Build.VERSION.SDK_INT >= 21)
			track.setVolume(maxVol);
		t.start();

		return helper;
	}

	/*** 播放一帧音频数据 */
	private static boolean PlayOneFrame(SpeexHelper helper,
			byte[] inputBuffer, short[] outputBuffer, AudioTrack track)
	{
		// 取得数据，如果够了就写入，否则就读文件输入，然后循环取。
		try
		{
			// Feeds file bytes into the decoder until it yields a frame, writes exactly
			// SpeexFrameSize samples and returns true; a negative decoder result or end of file
			// returns false.
			while (true)
			{
				int amount = helper.DecodeGetData(outputBuffer);
				if (amount > 0)
				{
					track.write(outputBuffer, 0, SpeexHelper.SpeexFrameSize);
					break;
				}
				else if (amount < 0)
				{
					// 此时已经结束
					return false;
				}
				else
				{
					// 从文件读，放入缓存
					int read = helper.getInputStream().read(
							inputBuffer, 0, inputBuffer.length);
					if (read <= 0)
					{
						// 此时已结束。
						return false;
					}
					helper.DecodePutData(inputBuffer, 0, read);
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Marks playback finished before stopping, so StopPlaySpeex does not wait on this
			// thread.
			helper.setPlayFinished(true);
			StopPlaySpeex(helper);
			return false;
		}
		return true;
	}

	/** 停止播放 */
	public static void StopPlaySpeex(SpeexHelper helper)
	{
		if (helper == null)
			return;
		helper.setPlaying(false);
		while (!helper.isPlayFinished())
		{
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		// The worker thread and an outside caller can both reach this point; the lock makes the
		// second one find the track and stream already null and the handler already cleared.
		synchronized (helper)
		{
			if (helper.getAudioTrack() != null)
			{
				helper.getAudioTrack().stop();
				helper.getAudioTrack().release();
				helper.setAudioTrack(null);
			}

			FileInputStream stream = helper.getInputStream();
			if (stream != null)
			{
				helper.setInputStream(null);
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			helper.ReleaseDecoder();
			PlayFinishHandler handler = helper.getOnPlayFinished();
			if (handler != null)
			{
				// Cleared before the call so the handler runs only once even if StopPlaySpeex is
				// entered twice.
				helper.setOnPlayFinished(null);
				handler.PlayFinished();
			}
		}
	}

	/**
	 * 将Spx文件转化为Pcm
	 */
	public static int ConvertSpeexToPcm(String spxFile, String pcmFile)
	{
		// Returns the number of decoded samples (SpeexFrameSize per frame), not bytes; after an
		// exception it returns the count reached so far.
		FileInputStream input = null;
		FileOutputStream stream = null;
		SpeexHelper helper = null;
		int total = 0;
		try
		{
			input = new FileInputStream(spxFile);
			stream = new FileOutputStream(pcmFile);
			byte[] inputBuff = new byte[200];
			helper = new SpeexHelper();
			helper.CreateDecoder();
			byte[] outputBuff = new byte[320];
			while (true)
			{
				int amount = helper.DecodeGetData(outputBuff);
				if (amount > 0)
				{
					// The count grows by one frame of samples while the whole 320-byte buffer is
					// written to the file.
					total += SpeexHelper.SpeexFrameSize;
					stream.write(outputBuff, 0, outputBuff.length);
				}
				else
				{
					int read = input.read(inputBuff);
					if (read <= 0)
						break;
					helper.DecodePutData(inputBuff, 0, read);
				}
			}
			return total;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (helper != null)
				helper.ReleaseDecoder();
		}
		return total;
	}

	/**
	 * 将Pcm文件转化为Amr文件
	 */
	public static void ConvertPcmToAmr(String pcmFile, String amrFile)
	{
		FileInputStream input = null;
		AmrInputStream stream = null;
		FileOutputStream output = null;
		try
		{
			input = new FileInputStream(pcmFile);
			output = new FileOutputStream(amrFile);
			String head = "#!AMR\n"; // AMR文件头
			output.write(head.getBytes());

			// AmrInputStream reads PCM from input and yields AMR-encoded bytes, which are appended
			// after the header.
			stream = new AmrInputStream(input);
			byte[] buff = new byte[200];
			while (true)
			{
				int read = stream.read(buff);
				if (read <= 0)
					break;
				output.write(buff, 0, read);
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
