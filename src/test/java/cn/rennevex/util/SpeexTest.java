package cn.rennevex.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/** A voice message: recorded from the microphone into Speex (libspeex via the udt stand-in) and decoded back. */
@RunWith(RobolectricTestRunner.class)
public class SpeexTest
{
	@After
	public void ClearMicrophone()
	{
		ShadowAudioRecord.clearSource();
	}

	/** Records ms of a 440 Hz tone, heard by the microphone in real time, into Speex. */
	public static void Record(File spx, long ms) throws Exception
	{
		final int rate = SpeexHelper.RecordSampleRate;
		final long[] at = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking)
			{
				for (int i = 0; i < size; i++, at[0]++)
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * at[0] / rate));
				try
				{
					Thread.sleep(size * 1000L / rate);
				}
				catch (InterruptedException e)
				{
				}
				return size;
			}
		});
		SpeexHelper helper = SpeexUtil.StartRecordToSpeex(spx.getPath(), level -> { });
		Thread.sleep(ms);
		SpeexUtil.StopRecordToSpeex(helper);
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void VoiceIsRecordedToSpeexAndDecodedBack() throws Exception
	{
		File spx = new File(Util.getContext().getCacheDir(), "voice.spx");
		Record(spx, 1000);
		assertTrue(spx.length() > 0);
		File pcm = new File(Util.getContext().getCacheDir(), "voice.pcm");
		int samples = SpeexUtil.ConvertSpeexToPcm(spx.getPath(), pcm.getPath());
		// about as long as recorded (8000 samples a second), and not silence
		assertTrue("samples " + samples, samples > 4000 && samples < 16000);
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(pcm.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		long energy = 0;
		while (b.remaining() >= 2)
			energy += Math.abs(b.getShort());
		assertTrue("energy " + energy, energy / samples > 1000);
	}
}
