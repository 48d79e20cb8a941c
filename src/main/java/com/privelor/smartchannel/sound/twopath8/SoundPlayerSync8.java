/*
 * Variant of SoundPlayer8 that writes on the caller's thread: play and output hand data straight
 * to AudioTrack.write, so the caller gets the written count and no queue sits between. PlayTask2
 * is not a thread; its constructor builds and starts the track, and its cancel releases the track
 * at once on whichever thread calls it. A private player field hides the parent's, so start, stop,
 * isRunning and syncToTrack are overridden to use it, with the same lock. Routing changes cancel
 * the task with the same USB rule as the parent.
 */
package com.privelor.smartchannel.sound.twopath8;

import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRouting;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

import com.privelor.smartchannel.sound.twopath.AudioDeviceGet;
import com.privelor.smartchannel.sound.twopath.WavFile;

/**
 * @class 同步到play 同步到obtain.
 */
public class SoundPlayerSync8 extends SoundPlayer8 {
	public SoundPlayerSync8(int sound){
		super(sound);
	};
	@Override
	public void output(int from,byte[] buff,int len){
    	// Copies the first len bytes and writes them through the live task; the write result is
    	// dropped.
    	PlayTask2 p = runningPlayer();
    	if (p != null) {
            byte[] tmp = new byte[len];
            System.arraycopy(buff, 0, tmp, 0, len);
            p.write(tmp,0 ,tmp.length);
        }		
	}
	/**
	 * Lock covers only the lookup; the write itself runs after it, so stop and start are not held
	 * up by a write in progress.
	 */
	private synchronized PlayTask2 runningPlayer() {
		return isRunning() ? player : null;
	}
	@Override
	 public int play(byte[] buff, int offset, int length) {
	    	
	    	 // Returns the bytes the track accepted, 0 when it took none, or -1 when no task is
	    	 // live or the write failed.
	    	 PlayTask2 p = runningPlayer();
	    	 if(p != null){
	           return p.write(buff, offset, length);
	    	 }    	  
	    	 return -1;
	 }

	 
	 class PlayTask2 implements AudioRouting.OnRoutingChangedListener{
		 private boolean cancel = false;
	        private AudioTrack mAudioTrack;
	        private WavFile mDebugWav ;
	        /**
	         * This stays false when init fails. cancel is set then, so isRunning() turns false
	         * and start() can build a new track.
	         */
	        private boolean inited=false;
	        /**
	         * task is not used; once the constructor returns the track is playing or the task is
	         * already cancelled.
	         */
	        public PlayTask2(String task){
	        	init();
	        	initDebug();
	        }
	        /**
	         * Empty, since the track was started in the constructor.
	         */
	        public void start(){
	        	
	        } 
	        long startTime;
	        long endTime;
	        int size=0;
	        long period=0;
	        /**
	         * Starts the throughput window and opens the debug WAV under its own file name prefix;
	         * a failed open clears the static flag for every player.
	         */
	        public void initDebug(){
	        	 startTime=SystemClock.elapsedRealtime();
	        	if(DEBUG_INPUT_TO_FILE){
	        		mDebugWav =new WavFile("/sdcard/sound_sync_"+mSubTag+".wav",mRate,mChannel,mFormat);
	        		if( !mDebugWav.isInitSuccess()){
	        			DEBUG_INPUT_TO_FILE=false;
	        		}
	        	}

	        }
			public void init(){
				logi("start");
				notifyStateChange(1);
				AudioFormat format = new AudioFormat.Builder()
				.setChannelMask(mChannel ).setEncoding(mFormat )
				.setSampleRate(mRate)
				.build();
				int bufferSize = getBufferSize();   
				logi("BUFFER="+bufferSize);
				mAudioTrack = new AudioTrack(mAudioAttributes,
						format,bufferSize
						,AudioTrack.MODE_STREAM , AudioManager.AUDIO_SESSION_ID_GENERATE);
				if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					logi("inited");
					mAudioTrack.addOnRoutingChangedListener(this, null);
					// Volume is set before play so the first write already uses eVolume.
					mAudioTrack.setVolume(eVolume);
					mAudioTrack.play();
					logi("playing. "+SystemClock.elapsedRealtime());
					inited=true;
				}else{
					logi("init fail.");
					cancel = true;
					notifyStateChange(2);
				} 
			}
			public int write(byte[] buff,int offset, int len) {
				  try {
					// A track that is not playing is refused before the cancel and init checks.
					if(mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
					   	 logi("write fail. playstate="+mAudioTrack.getPlayState());
					   	 return -1;
			        }   
					if(cancel || !inited || buff == null){
						 return -1;
					}
					// May accept fewer than len bytes; there is no retry here, so the short count
					// goes back to the caller.
					int l = mAudioTrack.write(buff, offset, len);
					if(mSound == 4){
						logi("usb write start="+offset+", length="+buff.length);
					}
					
					if(DEBUG_INPUT_TO_FILE){
	            		mDebugWav.write(buff, offset,len);  		
	            	}
	            
					//返回0时推不进buffer.
					if(l >= 0){
						if(mIOList !=null && l>0){
							mIOList.output(mSound,null, l);
						}
						if(l == buff.length ){
						}else{
							logi("play not full. total="+(buff.length)+",current="+l);
						}

						if(DEBUG_INPUT_BUFFER){
							endTime=SystemClock.elapsedRealtime();
			            	size+=l;
			            	period= endTime-startTime;
			            	// Throughput is logged about every 4 s.
			            	if(period >= 4000){
			            		logi("Sync speed:"+size+"byte/"+(period)+"ms");
			            		startTime=endTime;
			            		size=0;
			            		logi("Sync buffer size="+mDeque.size()+"byte");
			            	}
						}
						return l;
					}else{
						notifyStateChange(l);
			    		cancel();
					}
				} catch (Exception e) {
					Log.e("TwoPath", "Failed to start playback", e);;
				}
				return -1;
			}
			
			/**
			 * Called from stop, from a failed write or from a routing change; it releases the
			 * track on the calling thread and reports state 5 only when a track existed.
			 */
			public void cancel() {
	            cancel = true;
                if(mAudioTrack !=null){
	    			mAudioTrack.removeOnRoutingChangedListener(this);
	    	        mAudioTrack.release();
	    	        notifyStateChange(5);
                }
	            mAudioTrack = null;
	            if(mDebugWav != null && mDebugWav.isInitSuccess()){mDebugWav.close();}     
				logi("release");
	        }
			
	        public boolean isCancel() {
	            return cancel;
	        }

			@Override
			public void onRoutingChanged(AudioRouting router) {
				if(router == null){
					return;
				}
				AudioDeviceInfo device = ((AudioTrack)router).getRoutedDevice();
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
	 
	 
	 
	 
	 
	 
	 
	 
	/**
	 * This hides the player field of SoundPlayer8. start, stop, isRunning, syncToTrack, play and
	 * output here all use this one.
	 */
	private PlayTask2 player;
	@Override
	public synchronized void start() {
		if(player != null){
    		if(player.isCancel()){
    			player=null;
    		}else{
    			logi("warn!!! at playing");
    		}
    	}
        if ( player ==null){
        	String task = SoundPlayerSync8.class.getSimpleName()+( mSubTag !=null?"-"+ mSubTag:"");
            // Builds and starts the track on this thread while the lock is held; unlike the parent
            // there is no queue to clear.
            player = new PlayTask2(task);
            player.start();      
        }
	}
	
	@Override
	public synchronized void stop() {
		if (player != null) {
            // Releases the track right away, since PlayTask2 has no thread of its own.
            player.cancel();
            player = null;
        }
	}

	
	@Override
	public synchronized boolean isRunning() {
		return player != null && !player.isCancel();
	}

	@Override
	public synchronized void syncToTrack() {
		if (player != null && player.mAudioTrack != null) {
			player.mAudioTrack.setVolume(eVolume);
		}
	}

	@Override
	public void totalBufffer() {
		
	}
	
	
	@Override
	public void stateChange(int from, int state) {
		
	}



}
