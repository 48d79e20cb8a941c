/*
 * Records from an AudioRecord on a background thread and hands each block read to mIOList. start
 * spawns a RecordTask, which waits 500 ms, builds and starts the recorder, then reads fixed-size
 * blocks until cancelled and releases the recorder in its finally block. start, stop and isRunning
 * lock on this object; cancel comes from stop, from a read error or from a routing change that no
 * longer matches isUsb().
 */
package com.privelor.smartchannel.sound.twopath8;

import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioRouting;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import com.privelor.smartchannel.sound.twopath.AudioDeviceGet;
import com.privelor.smartchannel.sound.twopath.Config;
import com.privelor.smartchannel.sound.twopath.WavFile;

/**
 * 录音
 */
public class SoundRecorder8 extends SoundNode8 {
	public static boolean DEBUG_OUTPUT_BUFFER = true;
	public static boolean DEBUG_OUTPUT_TO_FILE = false;
	/**
	 * Read only in init, so setAudioSource affects the next task started.
	 */
	private int mAudioSource=MediaRecorder.AudioSource.MIC;

	public void setAudioSource(int audioSource) {
		mAudioSource = audioSource;
	}

	public SoundRecorder8(int sound) {
		super(sound);
		// Recording defaults to stereo input.
		mChannel=AudioFormat.CHANNEL_IN_STEREO;
	}

	

	private RecordTask recorder;

	class RecordTask extends Thread implements AudioRouting.OnRoutingChangedListener{
		private AudioRecord mAudioRecord;
		private WavFile mDebugWav;
		private volatile boolean cancel = false;

		public RecordTask(String name){
			super(name);
		}

		private void init(){
			logi("start rate="+mRate+",channel="+mChannel+",format="+mFormat);
			notifyStateChange(1);
			int bufferSize = AudioRecord.getMinBufferSize(mRate,
					mChannel, mFormat);				
			// The recorder buffer is twice the reported minimum, e.g. 3840 gives 7680 bytes.
			mAudioRecord = new AudioRecord(mAudioSource,
					mRate, mChannel, mFormat, bufferSize*2);
			// On failure nothing cancels here; the loop still runs and ends once a read returns a
			// negative code.
			if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				logi("inited");
				mAudioRecord.addOnRoutingChangedListener(this, null);
				mAudioRecord.startRecording();	
				logi("recording."+SystemClock.elapsedRealtime());
			}else{
                 logi("init fail.");
                 notifyStateChange(2);
			}
		}
		@Override
		public void run() {
			// Runs on the task thread, so start returns before the recorder exists.
			SystemClock.sleep(500);
			init();
			// Uses Config.RECORD_BUFFER when positive, else the larger of the minimum buffer and
			// 3072, e.g. a minimum of 1920 gives 3072 and 7680 stays 7680.
			int BUFFER_SIZE=Config.RECORD_BUFFER;
			if(BUFFER_SIZE <=0){
				// at least 3 KB per read
				int minBufferSize = AudioRecord.getMinBufferSize(mRate,mChannel, mFormat);
				BUFFER_SIZE = minBufferSize;
				int DEFAULT_BUFFER_SIZE=3*1024;
				if(BUFFER_SIZE < DEFAULT_BUFFER_SIZE){
					BUFFER_SIZE=DEFAULT_BUFFER_SIZE;
				}			
				logi(" BUFFER_SIZE ="+minBufferSize+", buffer.size="+ BUFFER_SIZE);
			}
							
            // One array is reused for every read, so mIOList must consume or copy it before output
            // returns.
            byte[] buffer = new byte[BUFFER_SIZE];
            if( DEBUG_OUTPUT_TO_FILE){
            	mDebugWav  =new WavFile("/sdcard/sound_"+mSubTag+".wav",mRate,mChannel,mFormat);
            	if (!mDebugWav.isInitSuccess()) {
					DEBUG_OUTPUT_TO_FILE=false;
				}
            }
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);	
            long startTime=SystemClock.elapsedRealtime()	;   
            int size=0;
            long endTime;
            long period;
			try {
				while (!cancel) {
				    final int readResult = mAudioRecord.read(buffer, 0, buffer.length);
				    // A negative read is an error code; it is reported as the state and ends the
				    // loop after this pass.
				    if (readResult < 0) {
				    	notifyStateChange(readResult);
				    	cancel();
				    } else {
				    	if(mIOList !=null && readResult>0){
				    		mIOList.output(mSound,buffer, readResult);
				    	}
				    	if(DEBUG_OUTPUT_TO_FILE){
				    		mDebugWav.write(buffer, 0, readResult);  		
				    	}
				    	if(DEBUG_OUTPUT_BUFFER){
				    		endTime=SystemClock.elapsedRealtime();
				    		size+=readResult;
				    		period= endTime-startTime;
	                    	if(period >= 4000){
	                    		logi("speed:"+size+"byte/"+period+"ms");
	                    		startTime=endTime;
	                    		size=0;
	                    	}
				    	}
				    }
				}
			} catch (Exception e) {
				 Log.e("TwoPath", "["+mSubTag+"]Failed to record data: " , e);
			}finally {
				// Closed only while the flag is still set; a failed open cleared it for every
				// recorder.
				if( DEBUG_OUTPUT_TO_FILE){mDebugWav.close();} 
				mAudioRecord.removeOnRoutingChangedListener(this);
				mAudioRecord.release();
				mAudioRecord =null;
				notifyStateChange(5);
				logi("release");
			}
		}

		public void cancel() {
			cancel = true;
		}

		public boolean isCancel() {
			return cancel;
		}

		@Override
		public void onRoutingChanged(AudioRouting router) {
			// Unlike the players there is no null check before asking for the routed device.
			AudioDeviceInfo device = router.getRoutedDevice();
            logi("onRoutingChanged "+ AudioDeviceGet.toString(device)+" <<--<<--"+isUsb());
            if(isUsb()){
            	if(!AudioDeviceGet.isUsbDevice(device))
            		cancel();
            }else{
            	if(AudioDeviceGet.isUsbDevice(device))
            		cancel();
            }
		}
	}

	@Override
	public synchronized void start() {
		if (recorder != null) {
			// A live recorder is kept without any warning; only a cancelled one is replaced.
			if (recorder.isCancel()) {
				recorder = null;
			}
		}
		String task = RecordTask.class.getSimpleName()+( mSubTag !=null?"-"+ mSubTag:"");
		if (recorder == null) {
			recorder = new RecordTask(task);
			recorder.start();
		}
	}

	
	@Override
	public synchronized void stop() {
		Log.i("TwoPath", "["+mSubTag+"]SoundRecorder.stopRecord");
		if (recorder != null) {
			// Logs the caller's stack each time a live recorder is stopped.
			Log.w("TwoPath" , new Exception());
			// Only raises the flag; the thread leaves its loop after the current read returns and
			// releases the recorder itself.
			recorder.cancel();
			recorder = null;
		}
	}

	@Override
	public synchronized boolean isRunning() {
		return recorder != null && !recorder.isCancel();
	}



}
