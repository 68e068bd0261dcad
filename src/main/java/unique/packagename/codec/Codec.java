/*
 * Lists the audio and video codecs, each with its settings string resource, a changeable priority
 * and an enabled flag that the codec screens and preferences read and change.
 */
package unique.packagename.codec;

import com.northeastvoip.ocy.R;

public enum Codec {
	OPUS(CodecType.AUDIO, R.string.settings_key_OPUS),
	G729(CodecType.AUDIO, R.string.settings_key_G729),
	G722(CodecType.AUDIO, R.string.settings_key_G722),
	PCMU(CodecType.AUDIO, R.string.settings_key_PCMU_8000),
	PCMA(CodecType.AUDIO, R.string.settings_key_PCMA_8000),
	ISAC(CodecType.AUDIO, R.string.settings_key_ISAC),
	
	VP8(CodecType.VIDEO, R.string.settings_key_VP8),
	H264(CodecType.VIDEO, R.string.settings_key_H264_90000);

	private CodecType	mType;
	private int			mTitleId;
	private int			mPriority;
	private boolean		mIsEnable;
	
	Codec(CodecType type, int titleId) {
		// The default priority follows declaration order from 1, so OPUS is 1 and H264 is 8, and
		// lower numbers sort first; every codec starts enabled, and because each constant is one
		// shared instance, changes are seen everywhere.
		this.mPriority = ordinal() + 1;
		this.mIsEnable = true;
		this.mType = type;
		this.mTitleId = titleId;
	}
	
	public CodecType getType() {
		return mType;
	}
	
	public void setPriority(int priority) {
		this.mPriority = priority;
	}
	
	public int getPriority() {
		return mPriority;
	}

	public int getTitleId() {
		return mTitleId;
	}

	public void setEnable(boolean isEnable) {
		this.mIsEnable = isEnable;
	}

	public boolean isEnable() {
		return mIsEnable;
	}
	
	@Override
	public String toString() {
		return String.format("Codec %s: %s  enable:%b priority:%d", mType, name(), mIsEnable, mPriority);
	}
}
