/*
 * Plays raw PCM chunks through an AudioTrack, fed by callers on other threads. play and output
 * queue private copies in mDeque; a PlayTask builds and starts the track in its constructor, then
 * its run loop polls chunks, writes them, resumes partial writes and forwards each written byte
 * count to mIOList. start, stop, isRunning and syncToTrack lock on this object, as does the
 * release in run's finally block. If the routed device stops matching isUsb(), the task cancels
 * itself, and start can then replace it.
 */
package com.privelor.smartchannel.sound.twopath8;

import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRouting;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

import com.privelor.smartchannel.sound.twopath.AudioDeviceGet;
import com.privelor.smartchannel.sound.twopath.SoundBytes;
import com.privelor.smartchannel.sound.twopath.SoundDataIO;
import com.privelor.smartchannel.sound.twopath.WavFile;

public class SoundPlayer8  extends SoundNode8 implements SoundDataIO {
    /**
     * Holds the chunks queued by play and output until PlayTask.run drains them; it is cleared on
     * every start and stop so no chunk crosses sessions.
     */
    protected SoundBytes mDeque = new SoundBytes();
    public static boolean DEBUG_INPUT_BUFFER = true;
    public static boolean DEBUG_INPUT_TO_FILE = true;
    private PlayTask player;
    /**
     * Gain applied when the track is built and again through syncToTrack; setMinVolume only sets 1
     * or 0.05.
     */
    protected float eVolume = 1f;
    
    public SoundPlayer8(int sound){
    	super(sound);
    	setStreamType(AudioManager.STREAM_MUSIC);
    }

    public void setMinVolume(boolean min) {
        if(min)
        	eVolume=0.05f;
        else
        	eVolume=1f;
        logi("set volume " + eVolume);
        // Pushes the new gain to a live track at once; with no track it is kept for the next one.
        syncToTrack();
    }

    public boolean isMinVolume() {
        return eVolume < 0.5f;
    }

    public void syncToTrack() {
        // The same lock guards run's release and nulling of mAudioTrack, so setVolume cannot hit a
        // track that has already been released.
        synchronized (this) {
            if (player != null && player.mAudioTrack != null) {
                player.mAudioTrack.setVolume(eVolume);
            }
        }
    }

    /**
     * Replaces any attributes given through setAttributes; PlayTask reads mAudioAttributes only in
     * init, so a change reaches the next track, not the live one.
     */
    public void setStreamType(int streamType) {
    	mAudioAttributes = new AudioAttributes.Builder()
    	.setLegacyStreamType(streamType)
    	.build();
    }
    
    protected AudioAttributes mAudioAttributes; 
    public void setAttributes(AudioAttributes audioAttributes) {
    	this.mAudioAttributes= audioAttributes;
    }
    
    public int getStreamType() {
    	switch (mAudioAttributes.getContentType()) {
        case AudioAttributes.CONTENT_TYPE_SPEECH:
            return AudioManager.STREAM_VOICE_CALL;
        case AudioAttributes.CONTENT_TYPE_MUSIC:
            return AudioManager.STREAM_MUSIC;
        // Any content type other than speech or music falls back to STREAM_SYSTEM.
        default:
            return AudioManager.STREAM_SYSTEM;
    }
    }
    @Override
    public synchronized void start() {
    	// A task that cancelled itself (failed init, write error, routing change) is dropped so a
    	// new one can be built; a live task is kept and only a warning is logged.
    	if(player != null){
    		if(player.isCancel()){
    			player=null;
    		}else{
    			logi("warn!!! at playing");
    		}
    	}
        if ( player ==null){
        	mDeque.clear();//避免残留
        	String task = SoundPlayer8.class.getSimpleName()+( mSubTag !=null?"-"+ mSubTag:"");
            // The PlayTask constructor already creates and starts the AudioTrack on this thread
            // while the lock is held; the thread only runs the write loop.
            player = new PlayTask(task);
            player.start();           
        }
    }

    @Override
    public synchronized void stop() {
        if (player != null) {
            // cancel only raises the flag; the old thread finishes its current write, leaves the
            // loop and releases its own track, while player is nulled at once so start can build a
            // new one.
            player.cancel();
			mDeque.clear();
            player = null;
        }
    }

    @Override
    public synchronized boolean isRunning() {
        // Turns false as soon as the task has cancelled itself, even though player is still set.
        return player != null && !player.isCancel();
    }

    public int getBufferSize(){
    	int bufferSize = AudioTrack.getMinBufferSize(mRate, mChannel, mFormat);
    	logi("rate="+mRate+",channel="+mChannel+",format="+mFormat+",bufferSize="+bufferSize);
    	// The queried minimum is only logged; every track is built with 2048 bytes.
    	bufferSize=2048;
    	return bufferSize;
    }
    
    //确定能够全部播放.
    public int play(byte[] buff,int offset,int length){
    	 if(isRunning()){
           // Copies the range so the caller may reuse buff at once; returns length when queued and
           // -1 when not running, and never waits for playback.
           byte[] tmp = new byte[length];
           System.arraycopy(buff, offset, tmp, 0, length);//!!!内部需要无污染的拷贝
           mDeque.add(tmp);
           return length;
    	 }    	  
    	 return -1;
    }
    
    @Override
    public void output(int from,byte[] buff,int len){
    	if (isRunning()) {
            byte[] tmp = new byte[len];
            System.arraycopy(buff, 0, tmp, 0, len);
            mDeque.add(tmp);
        }	
	}

    class PlayTask extends Thread implements AudioRouting.OnRoutingChangedListener{

    	/**
    	 * Written by stop and onRoutingChanged on other threads and read by the loop, hence
    	 * volatile.
    	 */
    	private volatile boolean cancel = false;
        private AudioTrack mAudioTrack;
        private WavFile mDebugWav ;
        private long debugTime ;
        
        public PlayTask(String task){
        	super(task);
        	init();
        	debugTime = SystemClock.elapsedRealtime();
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
            // On failure the task is cancelled inside the constructor, so run skips the loop but
            // its finally block still releases the track and reports state 5.
            if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            	logi("inited");
            	mAudioTrack.addOnRoutingChangedListener(this, null);
                if (DEBUG_TIME) {
                    long now = SystemClock.elapsedRealtime();
                    logi("thread-create to before-play " + (now - debugTime));
                    debugTime = now;
                }
                // Volume is set before play so the first samples already use eVolume.
                mAudioTrack.setVolume(eVolume);
                mAudioTrack.play();
                logi("playing. "+SystemClock.elapsedRealtime());
                if (DEBUG_TIME) {
                    long now = SystemClock.elapsedRealtime();
                    logi("before-playe to after-play " + (now - debugTime));
                    debugTime = now;
                }
        	}else{
                 logi("init fail.");
                 notifyStateChange(2);
                 cancel();
            } 
        }
		@Override
        public void run() {
            try {
        	if(DEBUG_INPUT_TO_FILE){
        		mDebugWav =new WavFile("/sdcard/sound_"+mSubTag+".wav",mRate,mChannel,mFormat);
        		if( !mDebugWav.isInitSuccess()){
        			// Clearing this static flag turns file capture off for every player.
        			DEBUG_INPUT_TO_FILE=false;
        		}
        	}
        	long startDebugTime=SystemClock.elapsedRealtime();
        	int size=0;
        	int offset=0;
            byte buff[] = null;
            while (!cancel) {
            	// A new chunk is polled only when the previous one was fully written; otherwise
            	// offset resumes the same buffer.
            	if(offset==0){
            		buff = mDeque.poll();
            	}
                if (buff != null) {
                	int l = mAudioTrack.write(buff, offset, buff.length - offset);
                	if(DEBUG_INPUT_TO_FILE && l > 0){
                		mDebugWav.write(buff, offset, l);  		
                	}
                	// A negative result is an AudioTrack error code; it is passed on as the state
                	// and ends the loop.
                	if(l < 0){
						notifyStateChange(l);
                		cancel();
                		break;
                	}else if(l >0 && mIOList !=null){
                		// Only the count is forwarded, with a null buffer.
                		mIOList.output(mSound,null, l);
                	}
                	// Example: a 2048-byte chunk written as 1500 leaves offset 1500; after a 20 ms
                	// sleep the next pass writes the remaining 548. A result of 0 leaves offset
                	// unchanged and retries.
                	if(l == buff.length-offset ){
                		offset=0;
                	}else{
                		logi("play not full. total="+(buff.length)+",current="+l);
                		offset+=l;
                		SystemClock.sleep(20);
                	}
                	if(DEBUG_INPUT_BUFFER){
                	long endDebugTime=SystemClock.elapsedRealtime();
                	size+=l;
                	// Throughput is logged about every 4 s, then the counters restart.
                	if(endDebugTime-startDebugTime >= 4000){
                		logi("speed:"+size+"byte/"+(endDebugTime-startDebugTime)+"ms");
                		startDebugTime=endDebugTime;
                		size=0;
                		logi("buffer size="+mDeque.size()+"byte");
                	}
                	}
                } else {
                    // An empty queue (poll returned null) sleeps 20 ms instead of spinning.
                    SystemClock.sleep(20);
				}
			}
        } catch (Exception e) {
            Log.e("TwoPath", "Failed to start playback", e);
        }finally {
            if(mDebugWav != null && mDebugWav.isInitSuccess()){mDebugWav.close();}         
            // Under the player's lock so syncToTrack sees either a live track or null.
            synchronized (SoundPlayer8.this) {
            mAudioTrack.removeOnRoutingChangedListener(this);
            mAudioTrack.release();
            mAudioTrack = null;
            }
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
			if(router == null){
				return;
			}
			// The cast holds because this listener is only added to mAudioTrack.
			AudioDeviceInfo device = ((AudioTrack)router).getRoutedDevice();
            logi("onRoutingChanged "+ AudioDeviceGet.toString(device)+" <<--<<--"+isUsb());
            // A USB player cancels when routed off USB, any other when routed onto USB.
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
	public void stateChange(int from, int state) {
		
	}

	
	public void totalBufffer() {
		
	}
}
