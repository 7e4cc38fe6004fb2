/*
 * Drives the game's front end on a full-screen MIDP canvas: an intro animation, an optional
 * carrier logo, a language choice kept in a record store, a title prompt, staged loading, the mode
 * and option menus, and the screens that hand off to the midlet to start play or request the full
 * version. A thread started by the constructor calls repaint and serviceRepaints at most about 15
 * times a second. paint runs updateState, which turns the key callbacks' masks into newly pressed
 * keys and dispatches on state to one handler; the handler draws into the midlet's offscreen
 * image, and paint then copies that image to the screen. Handlers share frame, needRepaint,
 * selected and edgeKeys, and setState zeroes frame and sets needRepaint so each screen does its
 * one-time drawing on entry. Sprites and per-language strings come from the packed files /d1 to
 * /d4 through loadResource and readResource, and strings are fetched by index with getText.
 */
package SellaNia;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class MainCanvas extends Canvas implements Runnable {
    GloftGLMH midlet; //指向游戏midlet类的链接
    boolean needRepaint; //设置了重绘标志
    Graphics graphics; //屏幕图形
    Image background; //离屏缓冲图片
    SpriteSheet font; //主要的字型表
    SpriteSheet sideArrows, menuItems, optionSprites[], titleSprite; //菜单精灵
    /**
     * Order matters: the same index picks the entry in selectLabels, languagePrompts and
     * languageNames, and loadLevelData reads this language's text from resources 2*index and
     * 2*index+1.
     */
    String langCodes[] = {"SP", "BR", "EN"}; //游戏支持的语言列表
    /**
     * langIndex is the highlighted or chosen language; selected is the mode row 0 to 3 shared by
     * the main menu, mode menu, confirm, title and start screens.
     */
    int langIndex,
        selected;
    /**
     * Starts at 1 so the first frames play the intro.
     */
    int state = 1; //主游戏状态
    int frame = 0; //一般目的的帧计数器
    /**
     * Time of the previous frame, used by run to space frames at least 66 ms apart.
     */
    long lastFrameTime = System.currentTimeMillis();
    boolean stopped = false; //true - 停止了游戏主循环
    /**
     * resourceOffsets has one entry more than there are readable resources: entry i+1 marks the
     * end of resource i. readIndex is the next resource the open stream can still reach.
     */
    int resourceCount, //在数据文件中的资源数量
        readIndex, 
        resourceOffsets[]; //数据文件资源的偏移
    byte resourceData[][]; //已读的数据文件资源
    InputStream resourceStream; //链接到数据文件
    private byte textData[]; //已读的文本
    private short textOffsets[]; //文本中的字符串偏移
    /**
     * All key fields hold masks from keyCodeToMask; keyPressed replaces heldKeys rather than
     * adding to it, so only one held key is tracked at a time.
     */
    int prevKeys, //以前的按键
        edgeKeys, //按了新键
        heldKeys, //当前按下的键
        releasedKeys, //未处理就松开的键
        inputLocked; //>0 - 忽略按键
    /**
     * Begins at -1 so the first increment in playIntro yields step 0.
     */
    int introStep = -1; //当前开场处理步骤
    int fadeColors[] = // 开幕式条带颜色
            {0x9F4310, 0x9B690D, 0xDB8A4F, 0xEA5918, 0xF7CE40, 0xF3CF70, 0xFFFFFF, 0xFFFFFF};
    /**
     * For stripe i and row j, slots 40*i+2*j and 40*i+2*j+1 hold the left and right insets of that
     * row's line.
     */
    int starPositions[] = new int[8*20*2]; // 8条纹，20行，每行2个值
    private SpriteSheet logo; //开幕式标志
    private Random random = new Random(); //产生星星
    /**
     * Counts frames while the carrier logo shows; it is never reset, so a second call after
     * finishing returns true at once.
     */
    private int carrierTimer = 0; //展示运营商标志的时间
    private Image carrierLogo; //展示运营商标志
    String
        selectLabels[] = {"SELECCIONAR", "SELECIONE", "SELECT"}, //"SELECT"
        languagePrompts[] = {"SELECCIONAR IDIOMA", "SELECIONE IDIOMA", "SELECT LANGUAGE"}, //"SELECT LANGUAGE"
        languageNames[] = {"ESPAÑOL", //"SPANISH"
        "PORTUGUÊS BR", //"BRAZILIAN PORTUGUESE"
        "ENGLISH"}
    ; //"ENGLISH"
    /**
     * One slot per scrolling main-menu row 0 to 2; directions step by exactly 1 so the equality
     * tests in drawMenuText are always hit.
     */
    private int textScrollX[] = new int[3],
        textScrollDir[] = new int[3], //通过左或右移动
        textScrollLimit[] = new int[3]; //结束滚动和方向交换的x位置
    /**
     * Highlighted row in the option list; reset to 0 on every confirm so it stays inside whichever
     * list is shown next.
     */
    private int cursor;
    /**
     * At most one of these submodes is acted on per frame, checked in the order extra, language,
     * info by updateOptionList.
     */
    private boolean inExtraMenu,
        inInfoScreen,
        inLanguageMenu;
    /**
     * headerIndex is a text index drawn above the list, or -1 for none; menuType is the state (2
     * or 3) the option list returns to and draws underneath.
     */
    private int headerIndex,
        menuType;
    /**
     * Entries are text indices for getText and also the action codes switched on in
     * updateOptionList.
     */
    private int currentMenu[],
        mainMenuItems[] = {15, 16, 19, 17, 18},
        settingsItems[] = {15, 19, 17, 18},
        extraItems[] = {20, 21};
    /**
     * Each is set to 1 by a key press and counted down in drawModeMenu, which changes selected
     * when it reaches 0.
     */
    private int scrollUpFrames,
        scrollDownFrames;
    private int //确认屏幕的选中行
        focusRow = 1;
    /**
     * Number inserted for '#' in text 25 on the confirm screen, indexed by selected.
     */
    private int levels[] = {90, 90, 90};
    
    /**
     * Shares the midlet's offscreen image and its Graphics so every handler draws into that
     * buffer; the fields are set before the loop thread starts so its first paint sees them.
     */
    MainCanvas(GloftGLMH parentMIDlet) {
        super.setFullScreenMode(true);
        this.midlet = parentMIDlet;      
        this.graphics = this.midlet.screenGraphics;
        this.background = this.midlet.screenImage;
        this.needRepaint = true;
        Display.getDisplay(this.midlet).setCurrent(this);
        new Thread(this).start();
    }
    
    /**
     * Called when the canvas is hidden; clearing needRepaint stops one-time drawing until
     * showNotify sets it again.
     */
    protected final void hideNotify() {
        this.needRepaint = false;
        // Hiding the main menu opens the option list over it, with menuType 2 so its settings list
        // is used and confirming item 15 returns to state 2.
        if (state == 2) {
            menuType = state;
            setState(11);
        }
        if (2 == state) {
            this.frame = 0;
            this.cursor = 0;
        }
    }

    protected final void showNotify() {
        this.needRepaint = true;
    }
    
    /**
     * repaint followed by serviceRepaints makes paint, and so updateState, run once per loop pass;
     * the loop ends only when stopped is set.
     */
    public final void run() {
        while (!stopped) {
            this.repaint();
            this.serviceRepaints();
            // Yields until at least 66 ms have passed since lastFrameTime; the >= 0 test ends the
            // wait if the clock reads earlier than lastFrameTime.
            try {
                //帧率限制
                while (System.currentTimeMillis() - lastFrameTime >= 0 && System.currentTimeMillis() - lastFrameTime < 66)
                    Thread.yield();
            } catch (Exception e) {
            }
            // Taken after the wait so the next frame is measured from when this one was released.
            lastFrameTime = System.currentTimeMillis();
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        // 240 by 320 is the fixed screen size every handler in this class draws for.
        g.fillRect(0, 0, 240, 320);
        updateState();
        // updateState must run first because it draws this frame into the buffer; anchor 20 is
        // TOP|LEFT, placing the buffer at the origin.
        if (this.background != null && this.graphics != null) //把缓冲绘制到屏幕
            g.drawImage(this.background, 0, 0, 20); 
        else return;
    }
    
    /**
     * Runs once per painted frame: computes keys pressed since the last frame, applies deferred
     * releases, then dispatches on state.
     */
    private void updateState() {
        int keys = heldKeys;
        // A bit is set only when the key is held now and was not held last frame, e.g. prevKeys 0
        // and heldKeys 0x20 give edgeKeys 0x20, but the next frame gives 0.
        edgeKeys = keys & ~prevKeys;
        prevKeys = keys;
        // A key released before this frame saw it is let go now that the frame has seen it.
        heldKeys &= ~(releasedKeys & keys);
        // Pending releases for keys this frame has seen are now applied; bits for keys not yet
        // seen stay pending.
        releasedKeys &= ~keys;
        switch (state) {
            case 0:
                drawTitleMenu();
                break;
            case 1:
                // playIntro returns true once its last step is reached; state 17 then forwards to
                // 16 on the next frame.
                if (playIntro()) setState(17);
                break;
            case 2:
                updateMainMenu();
                break;
            case 3:
                updateModeMenu();
                break;
            case 4:
                updateTitleScreen();
                break;
            case 5:
                updateStartChoice();
                break;
            case 6:
                updateLoading();
                break;
            case 9:
                updateConfirmScreen();
                break;
            case 11:
                updateOptionList();
                break;
            case 13:
                // Re-reads the stored language each frame; a negative GloftGLMH.languageIndex
                // means none has been chosen, so the language screen keeps showing until one is.
                syncLanguageRecord(false);
                if (GloftGLMH.languageIndex < 0) {
                    updateLanguageScreen();
                    break;
                }
                // A stored choice skips the language screen: its text is loaded and the title
                // prompt (state 0) follows.
                langIndex = GloftGLMH.languageIndex;
                GloftGLMH.languageCode = langCodes[langIndex];
                loadLevelData();
                setState(0);
                break;
            case 15:
                updateSplash();
                break;
            case 16:
                // 50 frames of the carrier logo; when done, the font and the current language's
                // text are loaded before the language check in state 13.
                if (showCarrierLogo(50)) {
                    loadFontResources();
                    loadLevelData();
                    setState(13);
                }
                break;
            case 17:
                // State 17 only forwards to 16, adding one frame between the intro and the carrier
                // logo.
                setState(16);
        }
    }

    /**
     * Zeroing frame and setting needRepaint is what lets each handler detect its first call and do
     * one-time drawing or loading.
     */
    final void setState(int s) {
        this.needRepaint = true;
        this.frame = 0;
        this.state = s;
    }
    
    /**
     * Reads a packed file header; with parseOffsets it also reads every resource into resourceData
     * and closes the stream, otherwise it leaves the stream open for forward reads by
     * readResource.
     */
    private void loadResource(String dataFile, boolean parseOffsets) { //加载数据文件并解析其头
        // Any previously open file and its tables are released first, so only one packed file is
        // held at a time.
        closeResource();
        try {
            // The path is absolute, so the class used for lookup does not change which resource is
            // found.
            this.resourceStream = "a".getClass().getResourceAsStream(dataFile);
            // The count is 2 bytes little-endian, e.g. bytes 0x05 0x00 give 5 offsets.
            this.resourceCount = this.resourceStream.read() & 0xFF; //资源数，2字节
            this.resourceCount += (this.resourceStream.read() & 0xFF) << 8;
            this.resourceOffsets = new int[this.resourceCount]; //偏移，4字节每个
            for (int i = 0; i < this.resourceCount; i++) {
                // Each offset is 4 bytes little-endian, low byte first.
                this.resourceOffsets[i] = this.resourceStream.read() & 0xFF;
                this.resourceOffsets[i] += (this.resourceStream.read() & 0xFF) << 8;
                this.resourceOffsets[i] += (this.resourceStream.read() & 0xFF) << 16;
                this.resourceOffsets[i] += (this.resourceStream.read() & 0xFF) << 24;
            }
            // Resources are read back to back from the byte after the header, so offset 0 must
            // point there; in streaming mode readIndex 0 records that the stream sits at resource
            // 0.
            if (parseOffsets) {
                this.resourceData = new byte[this.resourceCount][]; //转储资源列表
                // Only count-1 resources exist, since the last offset is just the end of resource
                // count-2.
                for (int i = 0; i < this.resourceCount - 1; i++) {
                    int size = this.resourceOffsets[i + 1] - this.resourceOffsets[i];
                    // A zero-size resource leaves its slot null and consumes no bytes, keeping the
                    // stream aligned.
                    if (size > 0) {
                        this.resourceData[i] = new byte[size];
                        new DataInputStream(this.resourceStream).readFully(this.resourceData[i]);
                    }
                }
                // Closing here means readResource later serves from resourceData and never touches
                // the stream.
                this.resourceStream.close();
                this.resourceStream = null;
                System.gc();
            } else this.readIndex = 0; 
        } catch (Exception ex) {
        }
        System.gc();
    }

    /**
     * Closes any open stream and drops the header and data tables, leaving resourceCount 0 so
     * later readResource calls return null.
     */
    private void closeResource() {
        if (this.resourceStream != null) {
            try {
                this.resourceStream.close();
                this.resourceStream = null;
            } catch (Exception ex) {
            }
        }
        this.resourceOffsets = null;
        this.resourceData = null;
        this.resourceCount = 0;
        System.gc();
    }
    
    /**
     * Nulls one loaded resource so its bytes can be collected; arrays already handed out by
     * readResource are unaffected.
     */
    private void clearResourceData(int index) {
        if (index < 0 || index >= this.resourceCount - 1 ||
            this.resourceData == null)
            return;
        this.resourceData[index] = null;
    }

    /**
     * Returns resource index, or null for an out-of-range index, a zero-size entry or a failed
     * read. From resourceData it returns the stored array itself unless copyData asks for a copy.
     */
    private byte[] readResource(int index, boolean copyData) { //按编号读取资源
        if (index < 0 || index >= this.resourceCount - 1)
            return null;
        int size = this.resourceOffsets[index + 1] - this.resourceOffsets[index];
        if (size == 0) return null;
        byte data[] = null;
        if (this.resourceData == null) {
            try {
                // The stream only moves forward, so a resource before readIndex can no longer be
                // read.
                if (index < this.readIndex) {
                    return null;
                }
                // Skips from the start of readIndex to the start of index, e.g. offsets {0, 10,
                // 25, 40} with readIndex 0 and index 2 skip 25 bytes and read 15.
                int skip = this.resourceOffsets[index] - this.resourceOffsets[this.readIndex];
                if (skip > 0) {
                    this.resourceStream.skip(skip);
                }
                data = new byte[size];
                new DataInputStream(this.resourceStream).readFully(data);
                // Marks the stream as sitting at the start of the next resource, which the next
                // skip is measured from.
                this.readIndex = index + 1;
            } catch (Exception ex) { }

        } else if (copyData) {
            // The copy lets the caller change the bytes without altering the stored resource.
            data = new byte[size];
            System.arraycopy(this.resourceData[index], 0, data, 0, size);
            return data;
        } else return this.resourceData[index];
        System.gc();
        return data;
    }

    /**
     * Builds textOffsets so that entry n is the end of string n, just past its zero terminator;
     * getText depends on that form for both sources.
     */
    private void loadTextTable(byte[] textData, byte[] textOffsets) { //从数据文件中加载文本表
        this.textData = textData;
        if (textOffsets != null) {
            // The offset table is a 2-byte little-endian count followed by one 2-byte
            // little-endian end offset per string.
            int count = (textOffsets[0] &0xFF) | ((textOffsets[1] & 0xFF) << 8); //字符串总数
            this.textOffsets = new short[count];
            int offset = 2;
            for (int i = 0; i < count; i++)
                this.textOffsets[i] = (short)((textOffsets[offset++] & 0xFF) + ((textOffsets[offset++] & 0xFF) << 8));
        } else {
            // Without a table, every zero byte ends a string, e.g. "AB\0C\0" gives end offsets {3,
            // 5}.
            int count = 0;
            for (int i = 0; i < this.textData.length; i++)
                if (this.textData[i] == 0) count++;
            this.textOffsets= new short[count];
            int n = 0;
            for (int i = 0; i < this.textData.length; i++)
                if (this.textData[i] == 0) this.textOffsets[n++] = (short)(i + 1);
        }
    }
    
    /**
     * Loads the current language's strings from /d4: for langIndex 2 that is text resource 4 and
     * offset resource 5.
     */
    private void loadLevelData() {
        loadResource("/d4", true);
        loadTextTable(readResource(langIndex << 1, false), readResource((langIndex << 1) + 1, false));
        // The table slots are cleared while textData keeps its own reference to the text array, so
        // only the unused parts of /d4 become collectable.
        clearResourceData(langIndex << 1);
        clearResourceData((langIndex << 1) + 1);
        closeResource();
    }
    
    /**
     * Resource 2 of /d1 becomes the font's character map and resource 3 its sprite data; the file
     * is closed once the images are cached.
     */
    private void loadFontResources() {
        loadResource("/d1", true);
        this.font = new SpriteSheet();
        this.font.charMap = readResource(2, false);
        this.font.loadData(readResource(3, false), 0);
        this.font.lineSpacing = 4;
        this.font.cacheImages(0, 0, -1, -1);
        closeResource();
    }
    
    /**
     * Slices string offset out of textData, e.g. with end offsets {3, 5} string 0 is bytes 0 to 1
     * and string 1 is start 3, size 5-3-1 = 1; an index outside the table gives "".
     */
    private String getText(int offset) {
        if (offset < 0 || offset >= textOffsets.length) return "";
        int start = (offset == 0 ? 0 : (textOffsets[offset - 1] & 0xFFFF));
        int size = (textOffsets[offset] & 0xFFFF) - start - 1; //去掉结尾的00字符
        if (size == 0) return ""; //空字符串
        try {
            // Bytes map one to one onto characters with ISO-8859-1; if decoding throws, a fixed
            // two-character string is returned.
            return new String(textData, start, size, "ISO-8859-1");
        } catch (Exception ex) {
            return "00";
        }
    }

    /**
     * Ignored while inputLocked is positive; otherwise the held mask becomes only this key.
     */
    protected final void keyPressed(int keyCode) {
        if (this.inputLocked > 0 ) return;
        this.heldKeys = keyCodeToMask(keyCode);
    }

    protected final void keyRepeated(int keyCode) {
        if (this.inputLocked > 0 ) return;
        this.heldKeys = keyCodeToMask(keyCode);
    }

    /**
     * If a frame has already seen the key, it is released now; otherwise the release is deferred
     * so updateState still reports the press once.
     */
    protected final void keyReleased(int keyCode) {
        int mask = keyCodeToMask(keyCode);
        if ((this.prevKeys & mask) != 0) {
            this.heldKeys &= ~mask;
        } else this.releasedKeys |= mask;
    }
    
    /**
     * Maps a key code to a single bit, or 0 for unknown codes; the menus test these bits with
     * masks such as 0x1414 and 0x2940.
     */
    private static int keyCodeToMask(int envCode) {
        // Negative codes are folded to positive, so -1 and 1 give the same bit.
        if (envCode < 0) envCode = -1 * envCode; //把环境特殊键的值调成标准的值
        switch (envCode) {
            case 1 : return 1024;
            case 2 : return 2048;
            case 3 : return 4096;
            case 4 : return 8192;
            case 5 : return 16384;
            case 21 : return 65536;
            case 22 : return 32768;
            case '#' : return 262144;
            case '*' : return 131072;
            // Digit n maps to bit n, so '0' is 1 and '9' is 512.
            case '0' : return 1;
            case '1' : return 2;
            case '2' : return 4;
            case '3' : return 8;
            case '4' : return 16;
            case '5' : return 32;
            case '6' : return 64;
            case '7' : return 128;
            case '8' : return 256;
            case '9' : return 512;
        }
        return 0;
    }
    
    /**
     * With save, writes GloftGLMH.languageIndex as one byte into the first record of the "jb"
     * store, or adds it; otherwise loads that byte back. Returns true only when a record was
     * written or read.
     */
    private boolean syncLanguageRecord(boolean save) {
        RecordStore rs = null;
        RecordEnumeration re = null;
        try {
            // Passing true creates the store if it does not exist, so a first run ends up with an
            // empty store rather than an error.
            rs = RecordStore.openRecordStore("jb", true);
            re = rs.enumerateRecords(null, null, false);
            if (save) {
                byte b[] = new byte[1];
                b[0] = (byte)GloftGLMH.languageIndex;
                // Reusing the first record keeps the store at one record however often the
                // language is saved.
                if (re.hasNextElement()) rs.setRecord(re.nextRecordId(), b, 0, b.length); //更新已有记录
                else rs.addRecord(b, 0, b.length);
                return true;
            }
            try {
                // An empty store makes nextRecordId throw InvalidRecordIDException, which is
                // caught below so languageIndex keeps its current value and false is returned.
                byte b[] = rs.getRecord(re.nextRecordId());
                GloftGLMH.languageIndex = b[0];    
                return true;
            } catch (InvalidRecordIDException ivrie) {
                re.reset();
            }
        } catch (RecordStoreException rse) {
            return false;
        } catch (Exception ex) {
            return false;
        } finally {
            // The enumeration and store are released on every path, including the early returns
            // above.
            if (re != null) {
                re.destroy();
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException rse) {}
            }
            System.gc();
        }
        return false;
    }
    
    /**
     * A black triangle with a smaller red one inset by a pixel, pointing down at the bottom-right
     * corner.
     */
    private void drawScrollArrow() {
        graphics.setColor(0x000000);
        graphics.fillTriangle(223, 311, 235, 311, 229, 317);
        graphics.setColor(0xFF0000);
        graphics.fillTriangle(225, 312, 233, 312, 229, 316);
    }
    
    /**
     * Bottom-left soft-key label, drawn with a full-screen clip so an earlier narrow clip cannot
     * cut it off.
     */
    private void drawLeftLabel(String text) {
        this.graphics.setClip(0, 0, 240, 320);
        this.font.currentPalette = 0;
        this.font.drawText(this.graphics, text, 5, 315, 36);
    }
    
    /**
     * Bottom-right soft-key label, with the same full-screen clip reset.
     */
    private void drawRightLabel(String text) {
        this.graphics.setClip(0, 0, 240, 320);
        this.font.currentPalette = 0;
        this.font.drawText(this.graphics, text, 235, 315, 40);
    }
    
    /**
     * Draws 64 horizontal bands whose brightness rises for the first 32 and falls for the last 32.
     */
    private void drawGradientBackground() { //从黑色到蓝色再回到黑色的渐变背景
        int xPos = 0,
            color = 0;
        for (int i = 0; i < 64; i++) {
            if (i > 31) color = 64 - i - 1;
            else color = i;
            // Java masks an int shift distance to 5 bits, so >> 32 shifts by 0: the colour is
            // (color << 8) | (color * 4), e.g. color 10 gives 0x000A28 and the peak 31 gives
            // 0x001F7C; red stays 0.
            graphics.setColor(0xFF000000 | (color * 0x00 >> 32 << 16) | (color *0x01 >> 32 << 8) | (color * 0x04 >> 32 << 0));
            // Band i starts at y = 5*i and is 6 pixels tall, overlapping the next by one row; 64
            // bands cover all 320 rows.
            graphics.fillRect(0, xPos >> 32, 240, (xPos + 5 >> 32) - (xPos >> 32) + 1);
            xPos += 5;
        }
    }
    
    /**
     * Blue fill with a white ellipse centred at x 120, y 0, so only its lower half shows at the
     * top.
     */
    private void drawHorizonBackground() {
        graphics.setColor(0x4444FF); //蓝天
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0xFFFFFF); //太阳
        graphics.fillArc(-46, -50, 166 * 2, 100, 180, 360); 
    }
    
    /**
     * Frame is clamped to total; the white line grows 166 * frame / total pixels, e.g. 3 of 6
     * gives 83 and ends at x 120.
     */
    private void drawProgress(int frame, int total) {
        if (frame > total) frame = total;
        this.graphics.setColor(0x0052DE); //进度条框架
        this.graphics.drawRect(36, 170, 168, 2);
        this.graphics.setColor(0xFFFFFF); //进度条内容
        this.graphics.drawLine(37, 171, 37 + 166 * frame / total, 171);
        this.font.currentPalette = 0;
        this.font.drawMultiLineText(graphics, getText(8), 120, 160, 3);
    }
    
    /**
     * Advances one step per frame and returns true at step 77, about five seconds of 66 ms frames
     * after entering state 1.
     */
    private boolean playIntro() {
        // Tested before the increment, so the logo is loaded on the first call and again on the
        // call that takes introStep from 10 to 11.
        if (introStep == 10 || frame == 0) {  //加载我们的徽标
            loadLogo();
        }
        introStep++;
        // Tested after the increment: the first call and step 10 clear the buffer.
        if (introStep == 10 || frame == 0) { //清屏
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            frame++;
        }
        if (introStep == 10) { // 开幕式“星”
            initStars();          
        }
        if (introStep >= 11 &&  introStep <= 19) { //清除开幕式星图条带                
            graphics.setColor(0);
            graphics.fillRect(0, 140, 240, 40);         
        }
        // Steps 11 to 14 draw 2, 4, 6, then 8 stripes with insets shrinking from 140 to 20 pixels,
        // so the lines widen toward the edges.
        if (introStep >= 11 && introStep <= 14) { //星图条带从两侧移入
            int frameId = (introStep - 10) * 2;
            drawStars(frameId, 2 * (9 - frameId));
        }
        // Steps 15 to 18 draw 2 to 8 stripes again with insets growing from 20 to 80 pixels,
        // narrowing the lines.
        if (introStep >= 15 && introStep <= 18) { //星图条带定住
            int frameId = introStep - 14;
            drawStars(frameId * 2, frameId * 2);
        }
        // Step 19 clears the band one last time and shows the logo centred; steps 20 to 76 leave
        // it on screen.
        if (introStep == 19 && this.logo != null) {
            this.logo.drawSprite(graphics, 0, 120, 160, 0, 0, 0);
        }
        if (introStep == 77) return true;
        return false;
    }

    
    /**
     * Fills starPositions with insets of 20*stripe + (distance from row 10)^2 + a random 0 to 49,
     * so each stripe is a lens thickest in its middle rows and later stripes sit further in.
     */
    private void initStars() {
        int index = 0;
        for (int i = 0; i < 8; i++) { // 条带编号
            for (int j = 0; j < 20; j++) { //条带中的行
                int dx = (j - 10) < 0 ? -1 * (j - 10) : j - 10; //离条带中心行的距离
                int dxSquared = dx * dx;
                // E.g. stripe 1, row 13: 20 + 9 plus a random part, so the inset is 29 to 78.
                starPositions[index++] = i*20+dxSquared + Math.abs(random.nextInt() % 50);   
                starPositions[index++] = i*20+dxSquared + Math.abs(random.nextInt() % 50);
            }
        }
    }
    
    /**
     * Draws the first fadeOut stripes, each in its own fadeColors entry, over the same 20 rows
     * from y 150, so later stripes draw over earlier ones; each stripe consumes 40 slots of
     * starPositions.
     */
    private void drawStars(int fadeOut, int xOffset) {
        int star = 0;
        for (int i = 0; i < fadeOut; i++) {
            graphics.setColor(fadeColors[i]);
            for (int yOffset = 0; yOffset < 20; yOffset++) {
                // xOffset * 10 is taken off both insets, widening every line by 20 pixels per
                // unit.
                int xStart = starPositions[star++] - xOffset * 10;
                int xEnd = 240 - starPositions[star++] + xOffset * 10;
                // Rows whose insets meet or cross draw nothing, which is how the outer rows of
                // inner stripes vanish.
                if (xStart < xEnd) graphics.drawLine(xStart, 150 + yOffset, xEnd, 150 + yOffset);
            }
        }
    }
    
    /**
     * Resource 0 of /d1 is the logo used by the intro and the menu screens.
     */
    private void loadLogo() {
        loadResource("/d1", true);
        this.logo = new SpriteSheet();
        logo.loadData( readResource(0, false), 0);
        closeResource();
    }
    
    /**
     * Returns false until maxFrame frames have passed and true once they have; with no usable
     * CARRIER property it returns true at once.
     */
    private boolean showCarrierLogo(int maxFrame) { //展示运营商的标志
        // Drawn only on the first call, since the offscreen buffer keeps it for later frames.
        if (carrierTimer == 0) {
            try {
                if (carrierLogo == null) {
                    String carrier = GloftGLMH.instance.getAppProperty("CARRIER");
                    // A missing, blank or "NA" property means no logo, and the timer is left
                    // untouched.
                    if (carrier == null) {
                        return true;
                    }
                    if (carrier.trim().equals("")) {
                        return true;
                    } else {
                        if (carrier.equals("NA")) {
                            return true;
                        }
                    }
                    // If this image is missing the exception is swallowed, so the timer still runs
                    // its full length.
                    carrierLogo = Image.createImage("/carrier_logo_" + carrier + ".png");
                }
                this.graphics.setClip(0, 0, 240, 320);
                this.graphics.drawImage(carrierLogo, 120, 160, 3);
            } catch (Exception ex) {
            }
        }

        // Counted every call, so with 50 frames the logo stays about 3.3 seconds.
        carrierTimer++;
        if (carrierTimer < maxFrame) {
            return false;
        }
        // Dropping the image frees it once the wait ends.
        carrierLogo = null;
        return true;
    }
    
    /**
     * Language screen for state 13 before a choice is stored: redraws when needed, then reads
     * keys.
     */
    private void updateLanguageScreen() {
        drawLanguageMenu();
        handleLanguageInput();
    }
    
    /**
     * Box height is 23 * (3 + 1) + 17 = 109, so it spans y 106 to 214 and the first name sits at y
     * 140; everything is drawn only when needRepaint is set.
     */
    private void drawLanguageMenu() {
        int menuHeight = 23 * (langCodes.length + 1) + 17,
            menuTextAppearYPos = 160 - (menuHeight >> 1) + 34;
        if (needRepaint) { //绘制相关元素只需要一次
            // Outside the option list the screen is cleared first; inside it with menuType 2 the
            // main menu is redrawn beneath the box.
            if (state != 11) {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
            } else if (menuType == 2) {
                drawMenuText();
            }
            graphics.setClip(0, 160 - (menuHeight >> 1), 240, menuHeight); //列表背景
            graphics.setColor(0);
            graphics.fillRect(0, 160 - (menuHeight >> 1), 240, menuHeight);
            graphics.setColor(0xFFFFFF);
            graphics.drawLine(0, 160 - (menuHeight >> 1), 240, 160 - (menuHeight >> 1));
            graphics.drawLine(0, 160 + (menuHeight >> 1) - 1, 240, 160 + (menuHeight >> 1) - 1);
            graphics.setColor(0x4444FF); //选中行
            // E.g. langIndex 2 places the highlight at 140 + 46 - 2 = 184.
            int highlightYPos = menuTextAppearYPos + 23 * langIndex - 2;
            graphics.fillRect(0, highlightYPos, 240, 17);
            graphics.setColor(0xFFFFFF);
            graphics.drawLine(0, highlightYPos, 240, highlightYPos);
            graphics.drawLine(0, highlightYPos + 17, 240, highlightYPos + 17);
            font.currentPalette = 0;
            // The prompt and soft-key label use the highlighted language, so they change as the
            // cursor moves.
            font.drawText(graphics, languagePrompts[langIndex], 120, menuTextAppearYPos - 29, 17);
            for (int i = 0; i < langCodes.length; i++) { //游戏支持语言和文本栏
                font.drawText(graphics, languageNames[i], 120, menuTextAppearYPos + 23 * i, 17);
            }
            if (state != 11) {
                graphics.setClip(0, 0 , 240, 320);
                font.currentPalette = 0;
                drawLeftLabel(selectLabels[langIndex]);
            }
            this.needRepaint = false;
        }
    }
    
    /**
     * Moves the highlight with wrap-around, or on confirm stores and saves the language, leaves
     * the screen and reloads text for it.
     */
    private void handleLanguageInput() {
        // 0x2940 is the bits for codes 4 and 2 and digits 6 and 8; 0x1414 below is codes 1 and 3
        // and digits 2 and 4; 0x14020 is codes 5 and 21 and digit 5.
        if ((edgeKeys & 0x2940) != 0) { //下一项
            langIndex++;
            langIndex %= langCodes.length;
            this.needRepaint = true;
        } else if ((edgeKeys & 0x1414) != 0) { //上一项
            langIndex--;
            if (langIndex < 0) langIndex = langCodes.length - 1;
            this.needRepaint = true;
        } else if ((edgeKeys & 0x14020) != 0) { //确定
            // Inside the option list, bit 0x10000 does not confirm, matching updateOptionList,
            // which confirms only with 0x4020.
            if (state == 11 && (edgeKeys & 0x10000) != 0) return;
            GloftGLMH.languageIndex = langIndex;
            GloftGLMH.languageCode = langCodes[langIndex];
            syncLanguageRecord(true); //保存设置
            if (state != 11) {
                setState(0);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
            } else {
                inLanguageMenu = false;
                this.needRepaint = true;
            }
            // Runs after any state change so the new language's strings are in place for the next
            // drawn screen.
            loadLevelData();
        }
    }
    
    /**
     * Redrawn every frame; code 22 (0x8000) or code 21 (0x10000) starts loading, and easyMode is
     * true only when 0x10000 was pressed.
     */
    private void drawTitleMenu() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        this.font.currentPalette = 0;
        this.font.drawText(this.graphics, getText(0), 120, 160, 17);
        this.font.currentPalette = 0;       
        drawLeftLabel(getText(1));
        drawRightLabel(getText(2));
        if ((edgeKeys & 0x8000) != 0 || (edgeKeys & 0x10000)!= 0) {
            GloftGLMH.easyMode = (edgeKeys & 0x10000)!= 0;
            setState(6);
        }
    }
    
    /**
     * Spreads sprite loading over frames 0 to 7, one step per frame, so the progress bar is
     * repainted between steps.
     */
    private void updateLoading() { //加载动画的菜单
        graphics.setColor(0);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
        if (font != null && frame <= 7) {
            this.font.currentPalette = 0;
            this.font.drawText(this.graphics, getText(7), 120, 268, 17);
            this.graphics.setColor(0x005CFE); // 加载进度条边框
            this.graphics.fillRect(97, 288, 46, 5);
            this.graphics.setColor(0xFFFFFF);
            // The bar is drawn before the step runs, e.g. at frame 4 it is 46 * 4 / 8 = 23 pixels
            // wide.
            this.graphics.fillRect(98, 289, frame * 46 / 8, 3);
        }
        // /d2 resources 0 and 1 hold the side arrows and menu icons; /d3 resources 0 to 2 hold one
        // picture per mode.
        switch (frame++) {
            case 0:
                loadResource("/d2", true);
                break;
            case 1:
                this.sideArrows = new SpriteSheet(); //菜单精灵
                this.sideArrows.loadData(readResource(0, false), 0);
                this.menuItems = new SpriteSheet();
                this.menuItems.loadData(readResource(1, false), 0);
                break;
            case 2:
                closeResource();
                break;
            case 3:
                loadResource("/d3", true);
                break;
            case 4:
                optionSprites = new SpriteSheet[3];
                for (int i = 0; i < 3; i++) { //模式介绍的精灵
                    optionSprites[i] = new SpriteSheet();
                    optionSprites[i].loadData(readResource(i, false), 0);
                    optionSprites[i].cacheImages(0, 0, -1, -1);
                }
                break;
            case 5:
                closeResource();
                break;
            case 6:
                System.gc();
                break;
            case 7:
                setState(2);
        }
    }
    
    /**
     * Moves selected through 0 to 3 with wrap-around, opens the mode menu on confirm, or opens the
     * settings list on code 22.
     */
    private void updateMainMenu() {
        drawMenuText();
        // Selection changes after drawMenuText, so the red box moves on the next frame.
        if ((edgeKeys & 0x1414) != 0) { 
            selected--;
            if (selected < 0) selected = 3;
        } else if ((edgeKeys & 0x2940) != 0) {
            selected++;
            if (selected >= 4) selected = 0;
        }
        // selected carries over into the mode menu unchanged.
        if ((edgeKeys & 0x14020) != 0) {
            setState(3);
        } else if ((edgeKeys & 0x8000) != 0) {
            menuType = 2;
            setState(11);
        } else {
            // frame cycles 0 to 8, and drawMenuText draws the red box only for frames 0 to 3.
            frame++;
            if (frame > 8) frame = 0;
            if (state != 11) {
                drawLeftLabel(getText(4));
                drawScrollArrow();
            }
        }
    }
   
    /**
     * Main menu body: full background, logo and header on repaint, then the four rows every frame,
     * scrolling any row label over 25 characters.
     */
    private void drawMenuText() {
        // A repaint also resets selected to 0, so returning from the option list starts at the
        // first row.
        if (needRepaint) {
            graphics.setClip(0, 0, 240, 320);
            frame = 0;
            selected = 0;
            drawGradientBackground();
            needRepaint = false;
            // Scrolling restarts leftward with its left limit at -5; textScrollX itself keeps its
            // last value.
            for (int i = 0; i < textScrollDir.length; i++) {
                textScrollDir[i] = -1;
                textScrollLimit[i] = -5;
            }
            this.logo.drawSprite(graphics, 0, 120, 25, 0, 0, 0);
            font.currentPalette = 1;
            font.drawMultiLineText(graphics, getText(12), 120, 60, 1);
        }
        String txt;
        font.currentPalette = 0;
        for (int i = 0; i <= 3; i++) {
            if (i != 3) {
                txt = getText(35 + i + 1).replace('\n', ' ');
                // Newlines were turned into spaces so the label stays on one line.
                if (txt.length() <= 25) {
                    font.drawMultiLineText(graphics, txt, 40, 150 + 40 * i, 20);
                } else {
                    // Clipped to the row's box, the gradient is redrawn under the text to erase
                    // the previous position.
                    graphics.setClip(36, 146 + 40 * i, 185, 22);
                    this.drawGradientBackground();
                    font.drawMultiLineText(graphics, txt, textScrollX[i], 150 + 40 * i, 20);
                    graphics.setClip(0, 0, 240, 320);
                    textScrollX[i] += textScrollDir[i]; //更改滚动的计算
                    // From 0 the text moves to -5 in 5 frames, then right to 45 in 50 frames, then
                    // back, bouncing between those bounds.
                    if (textScrollX[i] == textScrollLimit[i] || textScrollX[i] == 45) {
                        textScrollDir[i] = -textScrollDir[i];
                    }
                }
            } else {
                font.drawMultiLineText(graphics, getText(13), 40, 150 + 40 * i, 20);
            }
        }
        graphics.setClip(0, 0, 240, 320);
        for (int i = 0; i <= 3; i++) { 
            menuItems.drawCell(graphics, i, 20, 150 + 40 * i, 0);
            graphics.setColor(0xFFFFFF); //白色菜单框
            graphics.drawRect(16, 146 + 40 * i, 205, 22);
        }
        // The red box overdraws the selected row's white box on frames 0 to 3 of each 9-frame
        // cycle.
        if (frame < 4) { //当前个参数是红色的
            graphics.setColor(0xFF0000);
            graphics.drawRect(16, 146 + 40 * selected, 205, 22);
        }
    }
    
    /**
     * Draws the pop-up list over menuType's screen and runs its actions; the language and info
     * submodes take over the frame and return early.
     */
    private void updateOptionList() {
        int menuHeight = 0;
        if (inExtraMenu) {
            currentMenu = extraItems;
            // 17 pixels per item plus one spare row and 24 for the header, e.g. 2 items give 75.
            menuHeight = 17 * (currentMenu.length + 1) + 24;
            headerIndex = 22;
        } else if (inLanguageMenu) {
            drawLanguageMenu();
            handleLanguageInput();
            return;
        } else if (inInfoScreen) {
            updateInfoScreen();
            return;
        } else {
            switch (menuType) {
                case 2:
                    currentMenu = settingsItems;
                    break;
                case 3:
                    currentMenu = mainMenuItems;
                    break;
            }
            headerIndex = -1;
            // E.g. the 4-item settings list gives 17 * 5 = 85.
            menuHeight = 17 * (currentMenu.length + 1);
        }
        // The underlying screen is redrawn only on repaint frames; later frames draw just the box
        // over it.
        if (needRepaint) { //实现背景列表
            switch (menuType) {
                case 2:
                    drawMenuText();
                    break;
                case 3:
                    drawModeMenu();
                    break;
            }            
        }
        graphics.setClip(0, 160 - (menuHeight >> 1), 240, menuHeight);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 160 - (menuHeight >> 1), 240, menuHeight);
        graphics.setColor(255, 255, 255);
        graphics.drawLine(0, 160 - (menuHeight >> 1), 240, 160 - (menuHeight >> 1));
        graphics.drawLine(0, 160 + (menuHeight >> 1) - 1, 240, 160 + (menuHeight >> 1) - 1);
        font.currentPalette = 0;
        if (headerIndex > -1) {
            font.drawText(graphics, getText(headerIndex), 120, 160 - (menuHeight >> 1) + 8, 17);
        }
        // Rows are laid out upward from the bottom: with 85 pixels and cursor 0 this is 160 + 42 -
        // 8 - 68 = 126, the band around the first item drawn at 185 - 17*3 = 134.
        int highlightYPos = 160 + (menuHeight >> 1) - 8 - 17 * ( currentMenu.length - cursor);
        graphics.setColor(0x4444FF);
        graphics.fillRect(0, highlightYPos, 240, 17);
        graphics.setColor(255, 255, 255);
        graphics.drawLine(0, highlightYPos, 240, highlightYPos);
        graphics.drawLine(0, highlightYPos + 17, 239, highlightYPos + 17);
        int textYPos = 160 + (menuHeight >> 1) - 17;
        for (int i = 0; i < currentMenu.length; i++) {
            // Drawing from the last item up keeps item 0 at the top.
            font.drawText(graphics, getText(currentMenu[currentMenu.length - 1 - i]), 120, textYPos - 17 * i, 3);
        }
        if ((edgeKeys & 0x2940) != 0) { //下一项
            if (cursor == currentMenu.length - 1) cursor = 0;
            else cursor++;
        }
        if ((edgeKeys & 0x1414) != 0) { //上一项
            if (cursor == 0) cursor = currentMenu.length - 1;
            else cursor--;
        }
        // 0x4020 is code 5 and digit 5; bit 0x10000 is left out here.
        if ((edgeKeys & 0x4020) != 0) { //确定
            switch (currentMenu[cursor]) {
                case 15:
                    // Item 15 returns to the screen the list was opened from, 2 or 3.
                    setState(menuType);
                    break;
                case 16:
                    setState(2);
                    break;
                case 17:
                    inInfoScreen = true;
                    break;
                case 18:
                    inExtraMenu = true;
                    break;
                case 19:
                    inLanguageMenu = true;
                    break;
                case 20:
                    midlet.exit();
                    break;
                case 21:
                    inExtraMenu = false;
                    break;
            }
            // Every confirm restarts the blink timing and the cursor and forces the next screen to
            // draw in full.
            frame = 0;
            cursor = 0;
            this.needRepaint = true;
        }
    }
    
    /**
     * Draws the info page once, then waits for code 22 to return to the list.
     */
    private void updateInfoScreen() {
        String message;
        if (needRepaint) { //初次绘制信息屏幕
            needRepaint = false;
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0x4444FF);
            graphics.fillRect(0, 0, 240, 320);
            font.currentPalette = 0;
            drawRightLabel(getText(3));
            // The version is read from the MIDlet-Version application property and placed between
            // texts 23 and 24.
            message = getText(36) + getText(23) + GloftGLMH.instance.getAppProperty("MIDlet-Version") + getText(24);
            font.drawMultiLineText(graphics, message, 120, 160, 3);
            frame = 0;
        }
        // Back repaints so the list and its background are drawn again.
        if ((edgeKeys & 0x8000) != 0) {
            this.needRepaint = true;
            frame = 0;
            inInfoScreen = false;
        }
    }
    
    /**
     * Mode chooser: draws first, then handles keys, so a scroll key takes effect on the following
     * frame.
     */
    private void updateModeMenu() {
        drawModeMenu();
        System.gc();
        // Setting 1 means drawModeMenu changes selected on its very next call.
        if ((edgeKeys & 0x1414) != 0) { //通过从菜单翻页
            scrollUpFrames = 1;
            scrollDownFrames = 0;
        } else if ((edgeKeys & 0x2940) != 0) {
            scrollUpFrames = 0;
            scrollDownFrames = 1;
        }
        frame++;
        // frame stays 0 to 7, driving the arrow bounce and the alternating blink.
        frame &= 7; // 7 = 00000111b
        if ((edgeKeys & 0x8000) != 0) {
            menuType = 3;
            setState(11);
        } else if ((selected == 3) && ((edgeKeys & 0x14020) != 0)) {
            setState(15);
        } else if ((edgeKeys & 0x14020) != 0) {
            setState(9);
            this.needRepaint = true;
        }   
    }
    
    /**
     * Redraws in full on repaint; otherwise only the areas that animate, so static text drawn on
     * repaint stays.
     */
    private void drawModeMenu() {
        // The selection changes here and forces a full repaint of the new mode.
        if (scrollUpFrames > 0) {
            scrollUpFrames--;
            if (scrollUpFrames == 0) { //已经结束滚动了
                selected--; //选择模式选择的变换
                if (selected < 0) selected = 3;
                this.needRepaint = true;
            }
        }
        
        if (scrollDownFrames > 0) {
            scrollDownFrames--;
            if (scrollDownFrames == 0) { //已经结束滚动了
                selected++;
                if (selected > 3) selected = 0;
                this.needRepaint = true;
            }
        }
        
        if (needRepaint) {
            graphics.setClip(0, 0, 240, 320);
            this.frame = 0; 
            if (selected < 3) drawGradientBackground(); //前三项用渐变背景，第四项用地平线背景
            else drawHorizonBackground();                
            if (titleSprite == null) loadTitleSprite();                    
        } else { //只在必要时实现独立的屏幕地区的背景绘制
            // The band from y 132 to 168 holds the mode picture and blinking label, so it is
            // redrawn every frame.
            if (selected < 3) {
                graphics.setClip(0, 132, 240, 37); //文本矩形区域的绘制
                drawGradientBackground();
            } else { 
                // Only the left and right strips of the band where the arrows move are redrawn,
                // keeping the centred text.
                graphics.setClip(0, 132, 29, 37); //文本矩形区域的绘制
                drawHorizonBackground();
                graphics.setClip(0 + 240 - 29, 132, 29, 37);//文本矩形区域的绘制
                drawHorizonBackground();
                // Covers y 251 downward, erasing the blinking box below, so that box shows only on
                // frames 0 to 3.
                graphics.setClip(0, 320 - 69, 240, 167);
                drawHorizonBackground();
            }
        }
        graphics.setClip(0, 0, 240, 320);
        
        if (selected == 3) { //第四项：绘制地平线背景上的标题图
            if (needRepaint) { //开展背景绘制
                titleSprite.drawSprite(graphics, 0, 120, -1, 0, 0, 0);
            }
            // The box width comes from SpriteSheet.textWidth, read right after measureText.
            if (frame < 4) { //闪烁的按钮
                this.font.measureText(getText(9));
                int w = SpriteSheet.textWidth;
                graphics.setColor(0xDB0606);
                graphics.fillRect(120 - (w >> 1) - 4, 252, w + 8, 36);
                graphics.setColor(0xFFFFFF);
                graphics.drawRect(120 - (w >> 1) - 4 - 1, 251,  w + 8 + 1, 37);    
                font.currentPalette = 0;
                font.drawMultiLineText(graphics, getText(9), 120, 255, 17);
            }
            if (needRepaint) {
                font.currentPalette = 0;
                font.drawMultiLineText(graphics, getText(14), 120, 160, 3);
            }
        } else { //绘图
            // The description is drawn once below the band, while the picture and label are
            // redrawn each frame inside it.
            if (needRepaint) {
                font.currentPalette = 0;
                font.drawMultiLineText(graphics, getText(31 + selected + 1), 120, 275, 3);
            } else {
                // The picture redrawn over the band covers the label drawn on the previous frame,
                // so the label shows only on frames 4 to 7.
                optionSprites[selected].drawSprite(graphics, 0, 120, 160, 0, 0, 0);
                if (frame >= 4) { //闪烁的按钮
                    this.font.measureText(getText(10));
                    int w = SpriteSheet.textWidth;
                    graphics.setColor(0xDB0606);
                    graphics.fillRect(120 - (w >> 1) - 4, 133, w + 8, 36);                
                    font.currentPalette = 0;
                    font.drawMultiLineText(graphics, getText(10), 120, 136, 17);
                }
            }
        }
        if (state != 4) {
            // Arrow inset is |3 - frame| + 2, so frames 0 to 7 give 5, 4, 3, 2, 3, 4, 5, 6.
            int sideXPos = 3 - frame;
            if (sideXPos < 0) sideXPos = -1 * sideXPos;
            sideXPos += 2;
            sideArrows.drawSprite(graphics, 0, sideXPos, 150, 0, 0, 0);
            sideArrows.drawSprite(graphics, 1, 240 - 23 - sideXPos, 150 ,0, 0, 0);
        }
        // Inside the option list, the soft-key label and scroll arrow are left out.
        if (state != 11) {
            drawLeftLabel(getText(4));
            drawScrollArrow();
        }
        if (needRepaint) {
            needRepaint = false;
        }
    }
    
    /**
     * Resource 1 of /d1 is the picture shown on the horizon background.
     */
    private void loadTitleSprite() { //载入标题背景来源文件
        loadResource("/d1", true);
        this.titleSprite = new SpriteSheet();
        titleSprite.loadData(readResource(1, false), 0);
        closeResource();
    }
    
    /**
     * Back returns to the mode menu; confirm goes to state 5 on row 0 or state 15 on row 1; up or
     * down toggles the row.
     */
    private void updateConfirmScreen() {
        drawConfirmScreen();
        if ((edgeKeys & 0x8000) != 0) setState(3);
        else if ((edgeKeys & 0x14020) != 0) {
            if (focusRow == 0) {
                setState(5);
            } else {
                setState(15);
            }
        } else if ((edgeKeys & 0x1414) != 0
                || (edgeKeys & 0x2940) != 0) {
            this.needRepaint = true;
            // XOR with 1 toggles between rows 0 and 1.
            focusRow ^= 1;
        }
    }
    
    /**
     * Draws the mode summary once per repaint and the two-row choice every frame.
     */
    private void drawConfirmScreen() {
        if (needRepaint) {
            graphics.setClip(0, 0, 240, 320);
            drawGradientBackground();
            this.logo.drawSprite(graphics, 0, 120, 25, 0, 0, 0);
            font.currentPalette = 0;
            drawLeftLabel(getText(4));
            drawRightLabel(getText(3));
            String numOfLevelMessage = getText(25); //用关卡数替换'#'
            // Text 25 must contain '#': it is replaced by levels[selected], e.g. 90, and
            // deleteCharAt would throw for the -1 that indexOf gives without one.
            int start = numOfLevelMessage.indexOf("#");
            StringBuffer sb = new StringBuffer(numOfLevelMessage);
            sb.deleteCharAt(start).insert(start, levels[selected]).append("\n").append(getText(35 + selected + 1));
            font.drawMultiLineText(graphics, sb.toString(), 120, 160, 3);
        }
        // Row 0 is at y 240 and row 1 at 257.
        int itemYPos = 240 + 17 * focusRow;
        graphics.setColor(0x4444FF);
        graphics.fillRect(0, itemYPos, 240, 17);
        graphics.setColor(255, 255, 255);
        graphics.drawLine(0, itemYPos, 240, itemYPos);
        graphics.drawLine(0, itemYPos + 17, 240, itemYPos + 17);
        font.currentPalette = 0;
        font.drawText(graphics, getText(26), 120, 248, 3);
        font.drawText(graphics, getText(27), 120, 248 + 17, 3);
    }
    
    /**
     * Shows a timed progress bar, then stores selected as the starting level and asks the midlet
     * to start the matching mode.
     */
    private void updateStartChoice() {
        if (this.needRepaint) {
            graphics.setClip(0, 0, 240, 320);
            drawGradientBackground();
            this.needRepaint = false;
        }
        // Calls with frame 0 to 5 draw the bar; the sixth call brings frame to 6 and starts the
        // mode.
        drawProgress(frame++, 6);
        font.currentPalette = 0;
        font.drawMultiLineText(graphics, getText(30), 120, 40, 17);
        if (frame > 5) {
            // The confirm screen only opens for modes 0 to 2, so selected is one of the three
            // cases below.
            GloftGLMH.initialLevel = selected;
            // Selected 0, 1, 2 map to startBoot, startHost and startGameState.
            switch (selected + 1) {
                case 3: midlet.startGameState(); break;
                case 2: midlet.startHost(); break;
                case 1: midlet.startBoot(); break;
            }
        } else {
            // Holds each of the first five frames for half a second on top of the 66 ms pacing,
            // about 2.5 seconds in all.
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
                ex.printStackTrace();
            }           
        }
    }
    
    /**
     * Title screen for state 4: loads what is missing, redraws fully every 8 frames, blinks a
     * button, and exits or moves to state 15 on a key.
     */
    private void updateTitleScreen() {
        // Without the font, the text table is assumed missing too, so both are loaded.
        if (font == null) {
            loadLevelData();
            loadFontResources();
        }
        if (titleSprite == null) loadTitleSprite();
        if (needRepaint) { //仅在初次调用时
            frame = 0;
            needRepaint = false;
        }
        if (frame == 0) {
            graphics.setClip(0, 0, 240, 320);
            drawHorizonBackground();
            titleSprite.drawSprite(graphics, 0, 120, -1, 0, 0, 0);
            font.currentPalette = 0;
            font.drawMultiLineText(graphics, getText(29), 120, 200, 3);
            String modeMessage = getText(28); //用模式名替换'#'
            // Text 28 must contain '#', which is replaced by the name of the selected mode.
            int start = modeMessage.indexOf('#');
            StringBuffer sb = new StringBuffer(modeMessage);
            sb.deleteCharAt(start).insert(start, getText(35 + selected + 1));
            font.drawMultiLineText(graphics, sb.toString(), 120, 160, 3);
            drawLeftLabel(getText(5));
            drawRightLabel(getText(6));
        }

        font.measureText(getText(11));
        // The button is one and a half text lines tall, e.g. 15 pixels for a 10-pixel font.
        int h = (int) (SpriteSheet.textHeight * 1.5);
        // Frame 1 erases the button area; the full redraw at frame 0 also covers it.
        if (frame ==1) { //背景
            graphics.setClip(120 - (SpriteSheet.textWidth >> 1) - 4 - 1, 223,  SpriteSheet.textWidth + 8 + 2, h+1);
            drawHorizonBackground();
        }
        // The button appears on frame 4 and stays until the next erase, so it shows on frames 4 to
        // 7.
        if (frame == 4)  { //闪烁的按钮
            graphics.setClip(120 - (SpriteSheet.textWidth >> 1) - 4 - 1, 223,  SpriteSheet.textWidth + 8 + 2, h+2); 
            graphics.setColor(0xDB0606);
            graphics.fillRect(120 - (SpriteSheet.textWidth >> 1) - 4, 224, SpriteSheet.textWidth + 8, h);
            graphics.setColor(255, 255, 255);
            graphics.drawRect(120 - (SpriteSheet.textWidth >> 1) - 4 - 1, 223, SpriteSheet.textWidth + 8 + 1, h+1);
            font.currentPalette = 0;
            font.drawMultiLineText(graphics, getText(11), 120, 228, 17);
        }

        // Masking with 7 restarts the cycle at 0, triggering the full redraw.
        frame++;
        frame &= 7; 
        if ((edgeKeys & 0x8000) != 0) midlet.exit();
        else if ((edgeKeys & 0x14020) != 0) {
            setState(15);
        }    
    }    
    
    /**
     * Reached from the mode menu for mode 3, from row 1 of the confirm screen and from the title
     * screen; it ends by asking the midlet to open the full version for selected and then exits.
     */
    private void updateSplash() {
        if (needRepaint) {
            frame = 0;
            needRepaint = false;
            graphics.setClip(0, 0, 240, 320);
            drawGradientBackground();
        }
        // Frame advances twice per call (argument and below), so the bar shows 0, 2, 4, 6 of 6.
        // The full-version request happens on the fourth call, after 1.5 s of sleeps.
        drawProgress(frame++, 6);
        // Once frame passes 5, the request is made and the application exits within the same
        // frame.
        if (frame > 5) {
            midlet.openFullVersion(selected);
            midlet.exit();
        } else {
            frame++;
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
                ex.printStackTrace();
            }    
        }
    }
}
