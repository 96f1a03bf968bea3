/*
 * Gives javax.sound.sampled one mixer with no device behind it. Its output lines count written
 * frames as played at their format's frame rate, so writers are held back as they would be by
 * hardware while nothing is heard. SilentMixerProvider returns the single SilentMixer, which makes
 * a new SilentOutput on each getLine call, and SilentLine keeps the info and open flag they share.
 */
package silentaudio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound device, for machines that have none (not a real device): one mixer whose
 * audio output lines take the samples at the rate of their format and drop them. javax.sound.sampled
 * finds it through META-INF/services; the JDK's own providers come first, so a real device, where
 * one exists, is still the one used.
 */
public class SilentMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Silent output", "stand-in", "Drops all samples", "1.0") {
    };

    private final Mixer mixer = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info == INFO) {
            return mixer;
        }
        throw new IllegalArgumentException("not this provider's mixer: " + info);
    }

    /** The one mixer: it hands out any number of silent output lines. */
    static class SilentMixer extends SilentLine implements Mixer {

        private static final Line.Info LINE = new DataLine.Info(SourceDataLine.class, null);

        SilentMixer() {
            super(new Line.Info(Mixer.class));
        }

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] {LINE};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass().isAssignableFrom(SourceDataLine.class);
        }

        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("not supported: " + info);
            }
            AudioFormat format = null;
            if (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0) {
                format = ((DataLine.Info) info).getFormats()[0];
            }
            return new SilentOutput(format);
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("synchronization is not supported");
        }

        public void unsynchronize(Line[] lines) {
            throw new IllegalArgumentException("synchronization is not supported");
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    /** What every line has: its info, open and closed, no controls. */
    static class SilentLine implements Line {

        private final Line.Info info;
        boolean open;

        SilentLine(Line.Info info) {
            this.info = info;
        }

        public Line.Info getLineInfo() {
            return info;
        }

        public void open() {
            open = true;
        }

        public void close() {
            open = false;
        }

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no controls");
        }

        /**
         * Listeners are dropped, so no LineEvents are sent on open, close, start or stop, unlike
         * the JDK's own lines, which notify registered listeners.
         */
        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    /**
     * An output line that plays nothing: while started, it consumes frames at its format's frame
     * rate, and write blocks while its buffer is full, as a real line does.
     */
    static class SilentOutput extends SilentLine implements SourceDataLine {

        private static final AudioFormat DEFAULT = new AudioFormat(44100f, 16, 2, true, false);

        private AudioFormat format;
        private int bufferSize;
        /** Frames written, and frames played up to playedAt (nanoseconds) while running. */
        private long written;
        private long played;
        private long playedAt;
        private boolean running;

        SilentOutput(AudioFormat format) {
            super(new DataLine.Info(SourceDataLine.class, format));
            this.format = format == null ? DEFAULT : format;
        }

        public void open() {
            open(format);
        }

        public void open(AudioFormat format) {
            open(format, (int) format.getFrameRate() / 2 * format.getFrameSize());
        }

        public synchronized void open(AudioFormat format, int bufferSize) {
            this.format = format;
            this.bufferSize = bufferSize - bufferSize % format.getFrameSize();
            written = 0;
            played = 0;
            open = true;
        }

        public synchronized void close() {
            running = false;
            open = false;
            notifyAll();
        }

        /** Brings the played count up to now. */
        private void advance() {
            long now = System.nanoTime();
            if (running) {
                long frames = (long) ((now - playedAt) * (double) format.getFrameRate() / 1e9);
                played = Math.min(written, played + frames);
                if (frames > 0 || played == written) {
                    playedAt = now;
                }
            } else {
                playedAt = now;
            }
        }

        public synchronized int write(byte[] b, int off, int len) {
            int frameSize = format.getFrameSize();
            int done = 0;
            // Only whole frames are taken and a trailing partial frame is left unwritten. The
            // SourceDataLine contract instead throws IllegalArgumentException when len is not a
            // whole number of frames.
            while (open && done < len - len % frameSize) {
                advance();
                long room = bufferSize / frameSize - (written - played);
                if (room <= 0) {
                    try {
                        wait(Math.max(1, (long) (1000 / format.getFrameRate() * bufferSize / frameSize / 4)));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                    continue;
                }
                long frames = Math.min(room, (len - len % frameSize - done) / frameSize);
                written += frames;
                done += (int) frames * frameSize;
            }
            return done;
        }

        public synchronized void drain() {
            while (open && running && played < written) {
                advance();
                try {
                    wait(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        public synchronized void flush() {
            advance();
            written = played;
            notifyAll();
        }

        public synchronized void start() {
            advance();
            running = true;
        }

        public synchronized void stop() {
            advance();
            running = false;
        }

        public synchronized boolean isRunning() {
            return running;
        }

        public synchronized boolean isActive() {
            advance();
            return running && played < written;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        public synchronized int available() {
            advance();
            return (int) (bufferSize - (written - played) * format.getFrameSize());
        }

        public int getFramePosition() {
            return (int) getLongFramePosition();
        }

        public synchronized long getLongFramePosition() {
            advance();
            return played;
        }

        public long getMicrosecondPosition() {
            return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }
    }
}
