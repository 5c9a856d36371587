package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class BitmapFont implements EventHandler, RecordStorage, TextMetrics {
   private static final byte[] glyphTable;
   private Connection loader;
   private byte baseline;
   private byte charCount;
   private char[] charCodes;
   private short[] charOffsets;
   private short glyphCount;
   private short[] glyphOffsetX;
   private short[] glyphOffsetY;
   private byte[] advance;
   private byte[] glyphHeight;
   private byte[] glyphTop;
   private static BitmapFont boldWhiteFont;
   private static boolean tablesLoaded;
   private static BitmapFont boldYellow14Font;
   private static int lastPair;
   private static BitmapFont boldYellow12Font;
   private static BitmapFont greyFont;
   private static BitmapFont boldWhiteFontAlt;
   private static BitmapFont boldWhite14Font;
   private static BitmapFont yellowNumFont;
   private static BitmapFont whiteNumFont;
   private static TextMetrics playIconFont;
   private static BitmapFont boldYellow12FontAlt;
   private static TextMetrics keypadBoldWhiteFont;
   private static TextMetrics keypadBoldYellowFont;
   private static TextMetrics keypadFont;
   public static char[] sortedChars;
   public static byte[] charClasses;
   private boolean ready;
   private ResultCallback listener;
   private AnalyticsEvent decoder;
   private VideoFeed image;
   private BitmapFont head;
   private int cachedKey;
   private LongList cache;
   private MultipartRequest request;
   private ByteArrayOutputStream outBuffer;
   private InputStream inputStream;
   private String[] headerNames;
   private String[] headerValues;
   private Vector pageImages;
   private VideoFeed currentImage;
   private int currentKey;
   private boolean closed;
   private int fallbackIndex;
   public BaseMidlet callback;
   public boolean busy;
   public BitmapFont next;
   public Object lock;

   static {
      int pos = 0 + 1;
      char count = "\b\u00b7\0\u00bb H\u00ae\fH"
            .charAt(0);
      byte[] table = new byte[count];
      for (int n = 0; n < count; ++n) {
         int value = "\b\u00b7\0\u00bb H\u00ae\fH"
               .charAt(pos);
         ++pos;
         if (value > 127)
            value = 127 - value;
         table[n] = (byte) value;
      }
      glyphTable = table;
   }

   public BitmapFont(ResultCallback listener) {
      this.listener = listener;
   }

   public BitmapFont(Connection loader) {
      super();
      this.loader = loader;
   }

   public BitmapFont(boolean useSelfAsLock) {
      super();
      this.lock = this;
   }

   public void load(InputStream stream) throws IOException {
      this.decoder.read(stream);
   }

   public synchronized void setCacheSize(int value) {
      this.cache.add(value);
   }

   public synchronized boolean refresh() {
      if (!this.busy) {
         this.busy = true;
         boolean changed;
         if (this.cache.size > 0) {
            for (int index = 0; index < this.cache.size; ++index) {
               int key = (int) this.cache.get(index);
               if (this.cachedKey != key) {
                  if (this.callback != null) {
                     try {
                        this.callback.setScreenState(key);
                     } catch (RuntimeException ignored) {
                     }
                  }

                  this.cachedKey = key;
               }
            }

            changed = true;
            this.cache.clear();
         } else
            changed = false;

         this.busy = false;
         return changed;
      } else
         return false;
   }

   private void waitForReady() throws InsecureConnectionException {
      Assert.assertFalse(this.closed);
      synchronized (this.lock) {
         if (!this.busy && !this.closed) {
            if (this.outBuffer != null)
               this.request.setBody(this.outBuffer.toByteArray());

            Connection.getInstance().submit(this.request, true);
            this.busy = true;
         }

         while (!this.ready && !this.closed) {
            try {
               this.lock.wait();
            } catch (InterruptedException ignored) {
            }
         }
      }

      if (this.ready && this.cachedKey == -1)
         throw new InsecureConnectionException(null);
   }

   public boolean handle(RequestRecord record, ResponseBody response) throws IOException {
      synchronized (this.lock) {
         if (this.request != null && this.request.action == response.action) {
            this.cachedKey = response.remainingLength;
            if (response instanceof EncodedResource) {
               ResponseBody parsed = new ResponseBody((EncodedResource) response);
               this.headerNames = parsed.names;
               this.headerValues = parsed.values;
               this.inputStream = parsed.body;
            }
         }

         this.ready = true;
         this.lock.notifyAll();
      }

      return true;
   }

   public void close() throws IOException {
      synchronized (this.lock) {
         this.busy = false;
         this.ready = false;
         this.closed = true;
         this.lock.notifyAll();
      }

      if (this.inputStream != null) {
         this.inputStream.close();
         this.inputStream = null;
      }

      this.request = null;
   }

   public void setColor(int color) {
      int rgb = color & 16777215;
      if (this.busy && this.getColor() != rgb)
         if (rgb != this.cachedKey) {
            if (this.cache == null) {
               this.cache = new LongList();
               this.pageImages = new Vector();
            }

            this.currentKey = rgb;
            int index = this.cache.indexOf(rgb);
            if (index < 0) {
               if (this.cache.size > 5) {
                  this.cache.removeAt(0);
                  this.pageImages.removeElementAt(0);
               }

               int width = this.image.getWidth();
               int height = this.image.getImageHeight();
               int[] pixels = new int[width * height];
               this.image.readPixels(pixels, 0, width, 0, 0, width, height);
               int remaining = pixels.length;

               // keep each pixel's alpha and replace its colour
               while (true) {
                  int last = remaining - 1;
                  if (remaining == 0) {
                     break;
                  }

                  int alpha = pixels[last] & -16777216;
                  if (alpha != 0) {
                     pixels[last] = alpha | rgb;
                  }

                  remaining = last;
               }

               AppState appState = AppState.getInstance();
               VideoFeed tinted = AppState.getSettings(appState).createImage(pixels, width, height, true);
               this.cache.add(rgb);
               this.pageImages.addElement(tinted);
               this.currentImage = tinted;
            } else {
               VideoFeed cached = (VideoFeed) this.pageImages.elementAt(index);
               this.cache.removeAt(index);
               this.pageImages.removeElementAt(index);
               this.cache.add(rgb);
               this.pageImages.addElement(cached);
               this.currentImage = cached;
            }
         } else {
            this.currentImage = this.image;
            this.currentKey = this.cachedKey;
         }

   }

   public int getColor() {
      if (!this.ready) {
         int[] row = new int[this.image.getWidth()];

         // the colour of the first opaque pixel is the font's own colour
         scan:
         for (int y = 0; y < this.image.getImageHeight(); ++y) {
            this.image.readPixels(row, 0, row.length, 0, y, row.length, 1);

            for (int x = 0; x < row.length; ++x) {
               if ((row[x] & -16777216) != 0) {
                  this.currentKey = row[x] & 16777215;
                  break scan;
               }
            }
         }

         this.cachedKey = this.currentKey;
         this.ready = true;
      }

      return this.currentKey;
   }

   public void drawString(CanvasGraphics g, String text, int x, int y) {
      int clipY = g.getClipY();
      int clipHeight = g.getClipHeight();
      int clipBottom = clipY + clipHeight;
      if(y < clipBottom && clipY < y + this.baseline) {
         int clipX = g.getClipX();
         int clipWidth = g.getClipWidth();
         int clipRight = clipX + clipWidth;
         int length = text.length();

         for(int i = 0; i < length && x < clipRight; ++i) {
            char ch = text.charAt(i);
            int glyph = this.findCharIndex(ch);
            if(this.closed && (glyph < 0 && ch != 32 || glyph >= this.glyphCount)) {
               glyph = this.fallbackIndex;
            }

            if(glyph < 0) {
               if(ch == 32) {
                  x += 3;
               }
            } else if(glyph < this.glyphCount) {
               int nextX = x + this.advance[glyph];
               if(nextX > clipX) {
                  int glyphY = y + this.glyphTop[glyph];
                  int drawWidth;
                  int drawX;
                  if(x >= clipX) {
                     drawWidth = this.advance[glyph];
                     drawX = x;
                  } else {
                     drawX = clipX;
                     drawWidth = this.advance[glyph] - (clipX - x);
                  }

                  if(drawWidth > clipRight - x) {
                     drawWidth = clipRight - x;
                  }

                  int drawY;
                  int drawHeight;
                  if(glyphY < clipY) {
                     drawHeight = this.glyphHeight[glyph] - (clipY - glyphY);
                     drawY = clipY;
                  } else {
                     drawY = glyphY;
                     drawHeight = this.glyphHeight[glyph];
                  }

                  if(drawHeight > clipBottom - glyphY) {
                     drawHeight = clipBottom - glyphY;
                  }

                  g.setClip(drawX, drawY, drawWidth, drawHeight);
                  g.drawImage(this.currentImage, x - this.glyphOffsetX[glyph], glyphY - this.glyphOffsetY[glyph]);
               }

               x = nextX + 1;
            }
         }

         g.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }

   private static synchronized void initTables() {
      if (!tablesLoaded) {
         int pos = 0;
         int out = 0;
         sortedChars = new char[1664];
         charClasses = new byte[1664];
         // the top two bits of each byte pick the entry kind: 0 repeats the previous
         // entries, 64 and -128 give a delta of 1 or 2, otherwise a 7-bit varint delta follows
         while (pos < glyphTable.length) {
            int tag = glyphTable[pos] & ~0x3f;
            if (tag != 0) {
               if (tag != 64) {
                  if (tag != -128) {
                     charClasses[out] = (byte) (glyphTable[pos] & 0x3f);
                     int shift = 0;
                     char delta = '\0';
                     pos++;
                     int more;
                     do {
                        delta += (glyphTable[pos] & 0x7f) << shift;
                        shift += 7;
                        if ((glyphTable[pos] & ~0x7f) != 0) {
                           more = 1;
                        } else {
                           more = 0;
                        }
                        pos++;
                     } while (more != 0);
                     sortedChars[out] = delta;
                     out++;
                     continue;
                  }
                  sortedChars[out] = '\u0002';
                  charClasses[out] = (byte) (glyphTable[pos] & 0x3f);
                  pos++;
                  out++;
                  continue;
               }
               sortedChars[out] = '\u0001';
               charClasses[out] = (byte) (glyphTable[pos] & 0x3f);
               pos++;
               out++;
               continue;
            }
            int runLength = glyphTable[pos] & 0x3f;
            for (int n = 0; n < runLength; n++) {
               sortedChars[out] = sortedChars[out - runLength];
               charClasses[out] = charClasses[out - runLength];
               out++;
            }
            pos++;
         }

         for (int n = 1; n < sortedChars.length; ++n) {
            sortedChars[n] += sortedChars[n - 1];
         }

         tablesLoaded = true;
      }

   }

   public static boolean canBreakBetween(char left, char right) {
      if (!tablesLoaded)
         initTables();

      int cached = lastPair;
      int leftClass;
      if ((cached & 0xffff) != left) {
         leftClass = charClass(left);
      } else
         leftClass = cached >> 16;

      int rightClass = charClass(right);
      lastPair = right | rightClass << 16;
      if (leftClass != 3) {
         if (leftClass != 4 || rightClass != 2) {
            if (leftClass == 4 || leftClass == 2 || leftClass == 17) {
               return true;
            }
            if (rightClass != 3 && rightClass != 4 && rightClass != 2 && rightClass != 17 && rightClass != 5 && rightClass != 26) {
               if (leftClass == 26) {
                  return true;
               }
               if (leftClass == 0)
                  leftClass = 8;

               if (rightClass == 0)
                  rightClass = 8;

               if (rightClass != 29 && leftClass != 29 && (leftClass == 5 || rightClass != 18) && leftClass != 18 && rightClass != 12 && rightClass != 6 && rightClass != 13
                     && rightClass != 15 && leftClass != 11 && (leftClass != 7 || rightClass != 11) && (leftClass != 12 || rightClass != 25)
                     && (leftClass != 27 || rightClass != 27) && (leftClass == 5 || rightClass != 7 && leftClass != 7 && (rightClass == 35 || leftClass == 35 || rightClass != 1
                     && rightClass != 14 && rightClass != 25 && leftClass != 20 && (leftClass != 8 && leftClass != 30 && leftClass != 28 && leftClass != 16 || rightClass != 28)
                     && (leftClass != 30 || rightClass != 10) && (leftClass != 8 || rightClass != 16) && (leftClass != 16 || rightClass != 8)
                     && (leftClass != 9 || rightClass != 30 && rightClass != 8) && (leftClass != 10 || rightClass != 8)
                     && (leftClass != 12 && leftClass != 16 || rightClass != 10 && rightClass != 9)
                     && (leftClass != 10 && leftClass != 9 || rightClass != 11 && rightClass != 16)
                     && (leftClass != 14 && leftClass != 13 && leftClass != 16 && leftClass != 15 || rightClass != 16)
                     && (leftClass != 22 || rightClass != 22 && rightClass != 23 && rightClass != 31 && rightClass != 32)
                     && (leftClass != 23 && leftClass != 31 || rightClass != 23 && rightClass != 24) && (leftClass != 24 && leftClass != 32 || rightClass != 24)
                     && (leftClass != 22 && leftClass != 23 && leftClass != 24 && leftClass != 31 && leftClass != 32 || rightClass != 28 && rightClass != 10)
                     && (leftClass != 9 || rightClass != 22 && rightClass != 23 && rightClass != 24 && rightClass != 31 && rightClass != 32)
                     && (leftClass != 8 || rightClass != 8) && (leftClass != 13 || rightClass != 8) && (leftClass == 12 && rightClass == 8
                     && (left == '\u3001' || left == '\u3002')
                     || (leftClass != 8 && leftClass != 16 || rightClass != 11) && (leftClass != 12 || rightClass != 8 && rightClass != 16))))) {
                  return true;
               }
            }
         }
         return false;
      }
      return true;
   }

   private static int charClass(char ch) {
      byte[] classes = charClasses;
      char[] starts = sortedChars;
      int high = starts.length;
      int low = 0;

      // binary search for the last range start not above ch
      while (true) {
         int end = high;
         if (end - low <= 1)
            break;
         high = low + (end - low) / 2;
         if (ch >= starts[high]) {
            low = high;
            high = end;
         }
      }

      if (starts.length == 0 || ch < starts[low])
         low = -1;

      byte cls = classes[low];
      if (cls != 19) {
         if (cls != 35) {
            if (cls != 21) {
               if (cls != 33) {
                  if (cls == 34)
                     cls = 8;
               } else
                  cls = 8;
            } else
               cls = 8;
         } else
            cls = 30;
      } else
         cls = 8;

      if (ch >= '\u3033' && ch <= '\u3035')
         return 28;

      return cls;
   }

   public Object take() throws InterruptedException {
      synchronized (this.lock) {
         while (this.head == null) {
            this.lock.wait();
         }

         boolean present;
         if (this.head == null)
            present = false;
         else
            present = true;

         Assert.check(present);
         Object value;
         synchronized (this.lock) {
            boolean stillPresent;
            if (this.head != null)
               stillPresent = true;
            else
               stillPresent = false;

            Assert.check(stillPresent);
            value = this.head.lock;
            this.head = this.head.next;
            if (this.head == null)
               this.next = null;
         }

         return value;
      }
   }

   public void put(Object value) {
      synchronized (this.lock) {
         if (this.next != null) {
            boolean tailIsLast;
            if (this.next.next == null)
               tailIsLast = true;
            else
               tailIsLast = false;

            Assert.check(tailIsLast);
            this.next.next = new BitmapFont(value, null);
            this.next = this.next.next;
         } else {
            this.head = new BitmapFont(value, null);
            this.next = this.head;
         }

         this.lock.notify();
      }
   }

   private BitmapFont(VideoFeed image, InputStream stream) throws IOException {
      this.busy = true;
      this.image = image;
      this.currentImage = image;
      DataInputStream data = new DataInputStream(stream);
      this.baseline = data.readByte();
      this.charCount = data.readByte();
      this.charCodes = new char[this.charCount];
      this.charOffsets = new short[this.charCount];
      for (int i = 0; i < this.charCount; ++i) {
         this.charCodes[i] = data.readChar();
         this.charOffsets[i] = data.readShort();
      }
      this.glyphCount = data.readShort();
      this.glyphOffsetX = new short[this.glyphCount];
      this.glyphOffsetY = new short[this.glyphCount];
      this.advance = new byte[this.glyphCount];
      this.glyphHeight = new byte[this.glyphCount];
      this.glyphTop = new byte[this.glyphCount];
      for (int i = 0; i < this.glyphCount; ++i) {
         this.glyphOffsetX[i] = data.readShort();
         this.glyphOffsetY[i] = data.readShort();
         this.advance[i] = data.readByte();
         this.glyphHeight[i] = data.readByte();
         this.glyphTop[i] = data.readByte();
      }
   }

   public void enqueue(Object[] items) {
      synchronized (this.loader.queueLock) {
         for (int i = 0; i < items.length; ++i) {
            this.loader.queue.addElement(items[i]);
         }

         this.loader.queueLock.notifyAll();
      }
   }

   public int size() {
      synchronized (this.lock) {
         BitmapFont node = this.head;

         int count;
         for (count = 0; node != null; ++count) {
            node = node.next;
         }

         return count;
      }
   }

   public int getResponseCode() throws InsecureConnectionException, ConnectionClosedException {
      this.waitForReady();
      if (this.closed)
         throw new ConnectionClosedException(null);
      else
         return this.cachedKey;
   }

   public DataOutputStream openDataOutputStream() {
      if (this.outBuffer == null)
         this.outBuffer = new ByteArrayOutputStream();

      return new DataOutputStream(this.outBuffer);
   }

   public synchronized void setTarget(Object target) {
      Assert.assertNull(this.lock);
      this.lock = target;
      if (this.listener != null)
         this.listener.onResult(target);

      this.notifyAll();
   }

   public int charWidth(char ch) {
      if (ch != 32) {
         int index = this.findCharIndex(ch);
         if (index >= 0 && index < this.glyphCount)
            return this.advance[index] + 1;
         else {
            return this.closed ? this.advance[this.fallbackIndex] + 1 : 0;
         }
      } else
         return 3;
   }

   private static BitmapFont createFont(String name) {
      BitmapFont font = loadFont(name);
      font.busy = false;
      int index = font.findCharIndex('\u25af');
      if (index > 0 && index < font.glyphCount) {
         font.fallbackIndex = index;
      } else {
         font.fallbackIndex = font.findCharIndex('-');
      }
      font.closed = true;
      return font;
   }

   private int findCharIndex(char c) {
      int index = 1;
      while (index < this.charCount && this.charCodes[index] <= c) {
         ++index;
      }
      return c - this.charCodes[index - 1] + this.charOffsets[index - 1];
   }

   public int measureString(String text, int start, int length) {
      int width = 0;
      int end = start + length;

      for (; start < end; ++start) {
         width += this.charWidth(text.charAt(start));
      }

      return width;
   }

   public BitmapFont(String url, boolean post) {
      super();
      this.lock = new Object();
      this.request = new MultipartRequest(url, 1);
      this.request.owner = this;
      if (post) {
         this.request.method = "POST";
         this.request.mode = 0;
      } else {
         this.request.method = "GET";
      }
   }

   public BitmapFont() {
      super();
      this.decoder = new AnalyticsEvent(TagTables.upgradeReply);
      this.decoder.set(1, 0);
   }

   public BitmapFont(boolean first, boolean second) {
      super();
      this.cachedKey = -1;
      this.cache = new LongList();
   }

   public BitmapFont(Object value, BitmapFont next) {
      super();
      this.lock = value;
      this.next = next;
   }

   public String getHeaderField(int index) {
      return this.headerValues != null && index >= 0 && index < this.headerValues.length
            ? this.headerValues[index]
            : null;
   }

   public String getHeaderFieldKey(int index) {
      return this.headerNames != null && index >= 0 && index < this.headerNames.length
            ? this.headerNames[index]
            : null;
   }

   // The tunnel answers -1 when it could not reach the host end to end secure.
   public boolean isSecure() {
      return this.cachedKey != -1;
   }

   public long getLength() {
      String length = this.findHeader("Content-Length");
      return length != null ? Long.parseLong(length) : -1;
   }

   public String getType() {
      return this.findHeader("Content-Type");
   }

   private String findHeader(String name) {
      for (int i = 0; this.getHeaderFieldKey(i) != null; ++i) {
         if (this.getHeaderFieldKey(i).equalsIgnoreCase(name))
            return this.getHeaderField(i);
      }
      return null;
   }

   public DataInputStream openDataInputStream() throws InsecureConnectionException {
      this.waitForReady();
      Assert.check(this.busy);
      Assert.check(this.ready);
      return this.inputStream != null ? new DataInputStream(this.inputStream) : null;
   }

   public static synchronized TextMetrics getKeypadFont() {
      if (keypadFont == null) {
         VideoFeed icon = new VideoFeed(VideoFeed.getIcon(26), "0123456789*#lruds");
         keypadFont = new SearchBoxController(getBoldWhiteFont(), icon);
      }

      return keypadFont;
   }

   public static synchronized TextMetrics getPlayIconFont() {
      if (playIconFont == null) {
         VideoFeed playIcon = new VideoFeed(VideoFeed.getIcon(7), "p");
         playIconFont = new SearchBoxController(getBoldWhiteFont(), playIcon);
      }

      return playIconFont;
   }

   private static SearchBoxController createKeypadFont(TextMetrics font) {
      VideoFeed keypadImage = new VideoFeed(VideoFeed.getIcon(26), "0123456789*#lruds");
      return new SearchBoxController(font, keypadImage);
   }

   public int stringWidth(String text) {
      return measureString(text, 0, text.length());
   }

   public int getFlags() {
      return decoder.read(1);
   }

   public String getText() {
      return decoder.readString(3);
   }

   public int getHeight() {
      return baseline + 1;
   }

   public synchronized int getKey() {
      refresh();
      return cachedKey;
   }

   public int getId() {
      return getKey();
   }

   public void setRequestProperty(String name, String value) {
      Assert.check("Cannot set Connection Properties after request has been submitted", !busy);
      request.addHeader(name, value);
   }

   public static synchronized TextMetrics getBoldWhiteFont() {
      if (boldWhiteFont == null) {
         boldWhiteFont = createFont("DroidSans-BoldWhiteV6ShortAA_1_12");
      }
      return boldWhiteFont;
   }

   public static synchronized TextMetrics getBoldWhiteFontAlt() {
      if (boldWhiteFontAlt == null) {
         boldWhiteFontAlt = createFont("DroidSans-BoldWhiteV6ShortAA_1_12");
      }
      return boldWhiteFontAlt;
   }

   public static synchronized TextMetrics getGreyFont() {
      if (greyFont == null) {
         greyFont = createFont("DroidSansGreyV6ShortAA_0_12");
      }
      return greyFont;
   }

   public static synchronized TextMetrics getBoldWhite14Font() {
      if (boldWhite14Font == null) {
         boldWhite14Font = createFont("DroidSans-BoldWhiteV6ShortAA_1_14");
      }
      return boldWhite14Font;
   }

   public static synchronized TextMetrics getBoldYellow12Font() {
      if (boldYellow12Font == null) {
         boldYellow12Font = createFont("DroidSans-BoldYellowV6ShortAA_1_12");
      }
      return boldYellow12Font;
   }

   public static synchronized TextMetrics getBoldYellow12FontAlt() {
      if (boldYellow12FontAlt == null) {
         boldYellow12FontAlt = createFont("DroidSans-BoldYellowV6ShortAA_1_12");
      }
      return boldYellow12FontAlt;
   }

   public static synchronized TextMetrics getYellowNumFont() {
      if (yellowNumFont == null) {
         yellowNumFont = createFont("DroidSansYellowNumV6AA_0_11");
      }
      return yellowNumFont;
   }

   public static synchronized TextMetrics getWhiteNumFont() {
      if (whiteNumFont == null) {
         whiteNumFont = createFont("DroidSansWhiteNumV6AA_0_11");
      }
      return whiteNumFont;
   }

   public static synchronized TextMetrics getBoldYellow14Font() {
      if (boldYellow14Font == null) {
         boldYellow14Font = createFont("DroidSans-BoldYellowV6ShortAA_1_14");
      }
      return boldYellow14Font;
   }

   public static synchronized TextMetrics getKeypadBoldWhiteFont() {
      if (keypadBoldWhiteFont == null) {
         keypadBoldWhiteFont = createKeypadFont(getBoldWhiteFont());
      }
      return keypadBoldWhiteFont;
   }

   public static synchronized TextMetrics getKeypadBoldYellowFont() {
      if (keypadBoldYellowFont == null) {
         keypadBoldYellowFont = createKeypadFont(getBoldYellow12FontAlt());
      }
      return keypadBoldYellowFont;
   }

   public static synchronized TextMetrics getDefaultFont() {
      return getBoldWhite14Font();
   }

   public static BitmapFont loadFont(String name) {
      String prefix = "/" + name + '.';
      try {
         AppState appState = AppState.getInstance();
         VideoFeed settings = AppState.getSettings(appState);
         VideoFeed fontImage = settings.createFromResource(prefix + "png");
         InputStream fontData = BoundedInputStream.openResource(fontImage.getClass(), prefix + "dat");
         try {
            return new BitmapFont(fontImage, fontData);
         } finally {
            fontData.close();
         }
      } catch (IOException exception) {
         return null;
      }
   }
}
