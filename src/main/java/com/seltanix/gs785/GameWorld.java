/*
 * Holds the full state of a tap-driven adventure scene. ParseGameData turns ten delimited text
 * sections into integer tables (gameDef) and string script tables, and the rest of the code reads
 * rooms, sprites, waypoints and scripts from them through the room offset
 * (gameroom-1)*LOC_DATA_ROWS. UserTouch chooses a hotspot action or an item use, UserAction runs
 * that action's command list step by step, and GoToPoint with HeroNextStep walks the hero along
 * the shortest waypoint route. update(time) drives all of this each frame: it resumes the pending
 * action, advances the hero's walk or animation, and steps each room animation when its timer runs
 * out. The variable table gameDef[6][0] is shared by scripts, animation frames and object
 * visibility rules, and ExportState/ImportState carry the whole state as one comma-separated
 * string.
 */
package com.seltanix.gs785;

import java.util.Arrays;
import java.util.Locale;

public class GameWorld {
	/**
	 * Row offsets inside one location's block of LOC_DATA_ROWS rows in section 5. Row 0 holds the
	 * value GetBackground returns, objects start at 1, sprites at 10, animation flags at 26,
	 * waypoints at 28, path edges at 34 and actions at 39; rows ACTA+5 to ACTA+8 are stored as
	 * strings in gameDefStr instead.
	 */
	static final int LOC_DATA_OBJS=1;
	static final int LOC_DATA_ANMS=10;
	static final int LOC_DATA_ANMS2=26;
	static final int LOC_DATA_PATHP=28;
	static final int LOC_DATA_PATHW=34;
	static final int LOC_DATA_ACTA=39;
	static final int LOC_DATA_ROWS=49;
	static final int ITEMSDTSTR=2;
	/**
	 * Character budget of one text row in PrepareText; the "zh" language uses 17 instead.
	 */
	static final int ROW_LENGTH=34;
	static final float TICK_DECREMENT=0.05f;
	static final float TICK_INITIAL=0.5f;
	/**
	 * Capacity of the items array.
	 */
	static final int MAX_ITEMS=55;

	/**
	 * DIVIDER2, DIVIDER3 and DIVIDER4 separate rows, fields and sub-fields in ParseGameData;
	 * DIVIDER3 also splits the translated text tables.
	 */
	String DIVIDER1;
	String DIVIDER2;
	String DIVIDER3;
	String DIVIDER4;
	
	/**
	 * Indexed [section][row][field]. Section 5 holds every location, so a row of the current room
	 * is (gameroom-1)*LOC_DATA_ROWS plus an offset. Row gameDef[6][0] is the variable table;
	 * scripts address it with 1-based numbers, so variable n lives at index n-1.
	 */
	int[][][] gameDef;
	/**
	 * Indexed [location][column][action][step]: column 0 holds command codes, columns 1 to 3 hold
	 * their parameters, all kept as strings and parsed when run.
	 */
	String[][][][] gameDefStr;
	/**
	 * Row [0] feeds GetItemAcText and row [1] feeds GetItemText, each indexed by item number minus
	 * 1.
	 */
	String[][] gameDefStr2;
	/**
	 * One result text per combination row of section 9, returned by CombineItems in the default
	 * language.
	 */
	String[] gameDefStr3;
	/**
	 * Time since the last tap that closed a text; update adds to it and UserTouch needs at least
	 * 0.6 before a tap closes the next text.
	 */
	float tapdelay=0;
	
	int[] showtext=new int[2]; //0 - type, 1 - number of lines
	String[] printtext=new String[10];
	/**
	 * Inventory as item numbers (1-based ids into section 7); only the first numitems entries
	 * count.
	 */
	int[] items=new int[MAX_ITEMS];
	/**
	 * Slot of the most recently added item, handed out once by ItemTaken.
	 */
	int lastnewitem=-1;
	boolean itemjusttaken=false;
	int numitems=0;
	/**
	 * Inventory slot the player applied with the last tap, or -1.
	 */
	int useditem=-1;
	int doaction; //if > -1 => number of action to do
	/**
	 * lenaction is the step count of the current action and stepaction the index of the next step
	 * to run.
	 */
	int lenaction;
	int stepaction;
	int waitnextaction; //0 - ok, can do action, 1 - wait for walking, 2 - wait for variable, 3 - wait for animation, 4 - wait while text is shown
	int heroanim; //hero animation number
	/**
	 * herodirect is 2 or 3 and picks the PATHW+2 or PATHW+3 column for the walk animation;
	 * herodirect2 is an index 0 to 3 into gameDef[0][1] for the standing animation after arrival.
	 */
	int herodirect;
	int herodirect2;
	float herox,heroy; //hero position
	/**
	 * herosize is a percentage applied as value*herosize/100 to anchors and bounds; heroz is the
	 * drawing layer.
	 */
	int herosize,heroz;
	/**
	 * Points are 1-based waypoint numbers. nextpoint is the next waypoint on the route and 0 when
	 * the hero stands; wnextpoint is a target queued while walking; targetpoint is the end of the
	 * route.
	 */
	int heropoint,nextpoint,wnextpoint,targetpoint; //go to this point
	int numobjects; //number of objects in current location
	int numanims; //number of animations declared in current location
	/**
	 * Count of sprite rows in the current location.
	 */
	int numanimspr;
	/**
	 * heroXanimate marks an animation started from a waypoint; while it is set, update discards
	 * facing requests.
	 */
	boolean heroanimate;
	boolean heroXanimate;
	/**
	 * Countdown to the hero's next frame, in the same time units update receives.
	 */
	float ganimtick;
	/**
	 * Slope dx/dy of the current walk segment; 10000 marks a segment with no vertical change.
	 */
	float ykoef;
	/**
	 * Highest step of each global animation, indexed by animation number minus 1.
	 */
	int[] ganimmax;
	int gnumanims;
	int gnumanimspr;
	String langnow;
	String[] langs;

	/**
	 * Count of action texts at the start of alltxts, where the item texts begin.
	 */
	int numaatexts;
	int musicnow=0;
	/**
	 * Two pending sound slots; a script writes them alternately and GetMusic empties them.
	 */
	int[] newsound=new int[2];
	boolean firstsnd=true;
	/**
	 * Cleared by DontLoadSaved so the next ParseGameDataX starts fresh.
	 */
	boolean loadsaved=true;
	boolean restart=false;
	boolean defaultact;
	boolean fadein=false;
	public boolean uninter=false;
	boolean newloc=false;
	boolean newroom;

	/**
	 * Time since the last tap or activity; compared with gameDef[0][0][3] to start the idle
	 * animation.
	 */
	float inactiveuser;
	
	int gameroom;
	/**
	 * True while UserAction runs steps; ExportState then returns the snapshot in remstate.
	 */
	boolean inaction=false;
	/**
	 * Snapshot taken by RememberState, returned by ExportState while a state change is in
	 * progress.
	 */
	String remstate;
	boolean dopause;
	int intrem; //temporary values

	/**
	 * Last result of GetGameHeroObject, used as the hero's bounding box in tap tests.
	 */
	int[] heroitem=new int[11];
	/**
	 * Last tap position, used to turn the hero toward it when a walk ends.
	 */
	int xtap,ytap;
	String deflang;
	String deflangnm;
	/**
	 * Per animation, a 1-based variable number to set to 1 at that animation's next step call, or
	 * 0.
	 */
	int animspset[];
	int herostep;
	boolean herohidden;
	boolean gheroaction=false;
	int numpaths;
	int numpathp;
	/**
	 * Shortest-path scratch per waypoint: distance from the hero (50000 means unreached), visited
	 * flag, index of the edge used and the previous waypoint.
	 */
	int[] wplength;
	boolean[] wpwasthere;
	int[] wplastw;
	int[] wplastp;
	int rowlength;
	/**
	 * Per location animation: current step (1-based; steps with no sprite show nothing), highest
	 * step, playing backwards, repetitions done and a countdown timer. A timer of 100000 means it
	 * is waiting to be (re)started and 99999 means it is paused.
	 */
	int[] animsteps;
	int[] animmax;
	boolean[] animback;
	int difx;
	int dify;
	int[] animrep;
	float[] animticks;
	/**
	 * Facing request as an index 0 to 3 into gameDef[0][1], or -1 for none; update applies it.
	 */
	int herosee=-1;
	int numactions;
	/**
	 * Translated texts in blocks: numaatexts action texts, then item action texts, then item
	 * texts, then combination texts.
	 */
	String[] alltxts;
	String[] alluitxts;
	float tickTime=0;
	float tick=TICK_INITIAL;
	
	/**
	 * Stores the separators only; no game data exists until ParseGameData runs.
	 */
	public GameWorld(String divider1,String divider2, String divider3, String divider4){
		DIVIDER1=divider1;
		DIVIDER2=divider2;
		DIVIDER3=divider3;
		DIVIDER4=divider4;
		
	}
	
	/**
	 * Room number plus 100, e.g. room 3 gives 103.
	 */
	public int GetGameRoomPS(){
		return 100+gameroom;
	}

	/**
	 * Splits each of the first ten entries of ss into rows by DIVIDER2 and fields by DIVIDER3,
	 * parsing fields to ints except the language header, the action script rows, the item texts
	 * and the combination texts. Then picks a language unless lang_loaded, sizes the global
	 * animation table and places the hero at the start point.
	 */
	public void ParseGameData(String[] ss, boolean lang_loaded){
	String[] items;

	gameDef=new int[10][][];
	langs=null;
	
	for(int i=0;i<10;i++){
		// A limit of -1 keeps trailing empty strings, so field positions stay aligned even when
		// the last fields are empty.
		items=ss[i].split(DIVIDER2,-1);
		gameDef[i]=new int[items.length][];
		// One entry per complete location block of LOC_DATA_ROWS rows.
		if(i==5)gameDefStr=new String[items.length/LOC_DATA_ROWS][][][];
		for(int j=0;j<items.length;j++){
			// l is the row inside a location and loca the location index; e.g. j=93 gives loca 1,
			// l 44, the first script row of the second location.
			int l=j%LOC_DATA_ROWS;
			int loca=j/LOC_DATA_ROWS;
			String[] items2=items[j].split(DIVIDER3,-1);
			gameDef[i][j]=new int[items2.length];
			// Allocated once at row 3, so rows 3 and 4 both take their width from row 3.
			if(i==7 && j==3)gameDefStr2=new String[2][items2.length];
			if(i==9 && j==5) gameDefStr3=new String[items2.length];
			// The four script rows of a location share the width of the first one, one entry per
			// action; each entry is split again by DIVIDER4 into steps.
			if(i==5 && l==LOC_DATA_ACTA+5)gameDefStr[loca]=new String[4][items2.length][];
			for(int k=0;k<items2.length;k++){
				// Row 2 of section 0 is the language header: default code, its display name, the
				// action text count, then any further language codes.
				if(i==0 && j==2){
					if(k==0)deflang=items2[k];
					else if(k==1)deflangnm=items2[k];
					else if(k==2){
						numaatexts=Integer.parseInt(items2[k]);
						// With three fields or fewer langs stays null, which ChangeLanguage
						// reports as having no alternatives.
						if(items2.length>3) langs=new String[items2.length-3];
					}
					else langs[k-3]=items2[k];
				}
				else if(i==5 && l>=LOC_DATA_ACTA+5 && l<=LOC_DATA_ACTA+8)gameDefStr[loca][l-LOC_DATA_ACTA-5][k]=items2[k].split(DIVIDER4,-1);
				else if(i==7 && j>=3 && j<=4)gameDefStr2[j-3][k]=items2[k];
				else if(i==9 && j==5)gameDefStr3[k]=items2[k];
				else if(!items2[k].equals(""))gameDef[i][j][k]=Integer.parseInt(items2[k]);
					else gameDef[i][j][k]=0;
				
			}
		}
	}
	// A first location with 0 in its background field raises the flag that SystemRestart(false)
	// reports once.
	if(gameDef[5][0][0]==0){SystemRestart(true);}
	if(!lang_loaded){
		//detect and set language
		String deflang2=Locale.getDefault().getLanguage();
		if(deflang2.equals(deflang))langnow=deflang;
		else {
			langnow="";
			if(langs!=null) for(int i=0; i<langs.length; i++){
				if(langs[i].equals(deflang2)){langnow=deflang2;break;}
				if(langs[i].equals("en"))langnow="en";
			}
			if(langnow.equals("")) langnow=deflang;
		}
	}
	
	//count animations
	gnumanimspr=gameDef[8][1].length;
	// A single 0 field means the row is empty.
	if(gnumanimspr==1 && gameDef[8][1][0]==0)gnumanimspr=0;
	gnumanims=0;
 	// Animation numbers are 1-based, so the highest one sizes ganimmax; e.g. rows with animations
 	// 1,1,2 and steps 1,2,1 give ganimmax [2,1].
 	for(int i=0;i<gnumanimspr;i++)if(gameDef[8][5][i]>gnumanims)gnumanims=gameDef[8][5][i];
	ganimmax=new int[gnumanims];
	Arrays.fill(ganimmax, 0);
	
	for(int i=0;i<gnumanimspr;i++)
 		if(ganimmax[gameDef[8][5][i]-1]<gameDef[8][6][i]) ganimmax[gameDef[8][5][i]-1]=gameDef[8][6][i];
	
	newsound[0]=0;
	newsound[1]=0;

	// Header row 0 holds the start room [0], start point [1], a 1-based index into the animation
	// row gameDef[0][1] [2], and the idle delay [3].
	heropoint=gameDef[0][0][1];
	heroanim=gameDef[0][1][gameDef[0][0][2]-1];
	herostep=1;
	heroanimate=false;
	heroXanimate=false;
	herohidden=false;
	
	dopause=false;
	// Starts with an empty inventory; a saved state loaded later refills it.
	numitems=0;
	}

	/**
	 * Restores the saved state s when there is one and loading is allowed, otherwise enters the
	 * start room. Returns ImportState's result, which is true only when the save asked for another
	 * language.
	 */
	public boolean ParseGameDataX(String s){
		boolean b=false;
	if(!s.equals("") && loadsaved){
		b=ImportState(s);
	}
	else NewLocation(gameDef[0][0][0],true);
	// DontLoadSaved affects only one call.
	loadsaved=true;
	return b;
	}
	/**
	 * With reset true it raises the flag and returns false; with false it returns the flag and
	 * clears it.
	 */
	public boolean SystemRestart(boolean reset){
		if(reset)restart=true;
		else {
			boolean r=restart;
			restart=false;
			return r;
			}
		return false;
	}
	/**
	 * Returns "Error GD." before SetUILanguage has loaded texts and "---" for an index past the
	 * end.
	 */
	public String GetUIText(int num){
		if(alluitxts==null)return "Error GD.";
		if(alluitxts.length>num)return alluitxts[num];
		return "---";
	}
	/**
	 * An empty s cycles default, langs[0], langs[1] … last, then back to default, and returns the
	 * new language's display name. Any other s selects that code directly ("--" means the default)
	 * and is returned unchanged.
	 */
	public String ChangeLanguage(String s){
		if(s.equals("")){
		if(langs==null)return GetUIText(10);
		// Cycling closes a shown text and posts text type 100 in showtext.
		if(waitnextaction==4)waitnextaction=0;
		showtext[0]=100;
		
		if(!langnow.equals(deflang)){
		for(int i=0; i<langs.length; i++) if(langs[i].equals(langnow)){
			if(i+1<langs.length)langnow=langs[i+1];
			else langnow=deflang;
				break;
			}
		}else langnow=langs[0];
		// A configured display name replaces the one Locale gives for the default language.
		if(langnow.equals(deflang)&&!deflangnm.equals(""))return deflangnm;
		// Names the language in itself, e.g. "de" gives "Deutsch".
		Locale loc = new Locale(langnow);
		return loc.getDisplayLanguage(loc);
		}else {
			if(s.equals("--")){
				langnow=deflang;
			}
			else langnow=s;
		return s;
		}
	}
	/**
	 * The default language's texts live in the game data, so it needs no table and returns "--";
	 * mode 0 only asks which language to load.
	 */
	public String SetLanguage(int mode, String txts){
		if(langnow.equals(deflang))return "--";
		if(mode==0) return langnow;
		alltxts=txts.split(DIVIDER3,-1);
		return "ok";
	}
	/**
	 * Unlike SetLanguage, the UI table is loaded for the default language too.
	 */
	public String SetUILanguage(int mode, String txts){
		if(mode==0) return langnow;
		alluitxts=txts.split(DIVIDER3,-1);
		return "ok";
	}
	
	public void DontLoadSaved(){
		loadsaved=false;
	}
	/**
	 * Row 0, field 0 of the current room's block.
	 */
	public int GetBackground(){
		return gameDef[5][(gameroom-1)*LOC_DATA_ROWS][0];
	}
	
	/**
	 * Returns false only when the tap closed a shown text; the menu should then not open.
	 */
	public boolean MenuInterrupt(){
		if(uninter)return true;
		if(waitnextaction==4){showtext[0]=-1;waitnextaction=0;return false;} //menu no interrupt on print text
		return true;
	}
	
	/**
	 * Handles a tap at (x, y), optionally with the inventory slot itemnum. It closes a shown text,
	 * applies an item to the hero through the default action, sets a facing request, and starts
	 * the first hotspot action whose script accepts the tap.
	 */
	public void UserTouch(int x, int y, int itemnum){
		inactiveuser=0;
		if(waitnextaction==4){ //text is shown, tap hides it
			// An item tap right after an item was taken only clears the taken flag and restarts
			// the close delay.
			if(itemnum!=-1 && itemjusttaken){
				itemjusttaken=false;
				tapdelay=0;
				return;
			}
			// Taps within 0.6 time units of the last close are ignored.
			if(tapdelay<.6)return;
			tapdelay=0;
			showtext[0]=-1;
			waitnextaction=0;
			
			// After closing a text, a plain tap or a running action consumes the tap; an item tap
			// goes on.
			if(itemnum==-1 || doaction!=-1)return;
		}
		if(uninter)return;
		
		if(herohidden)return;

		useditem=itemnum;
		// Refreshes the hero box that the item test and facing test below read.
		heroitem=GetGameHeroObject(true);

		
		// Hit test on the hero's scaled box; e.g. left 100, width 80 and herosize 50 cover x 100
		// to 140.
		if(itemnum!=-1 && heroitem[0]!=-1 && x>=heroitem[3] && x<=heroitem[3]+heroitem[7]*herosize/100 && y>=heroitem[4] && y<=heroitem[4]+heroitem[8]*herosize/100) //use on hero
		{
			// Only the default action (the last action, id 10000) reacts to items used on the
			// hero. A step with command 2 naming this item jumps the action to the step after it.
			if(numactions>0 && gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ACTA][numactions-1]==10000 && !gameDefStr[gameroom-1][0][numactions-1][0].equals("0")){
				
			int ll=gameDefStr[gameroom-1][0][numactions-1].length;
				for(int j=0;j<ll;j++)if(Integer.parseInt(gameDefStr[gameroom-1][0][numactions-1][j])==2 && items[useditem]== Integer.parseInt(gameDefStr[gameroom-1][1][numactions-1][j])){
					doaction=numactions-1;
					stepaction=j+1;
					waitnextaction=0;
					lenaction=ll;
					gheroaction=true;
				return;
					} 
			}
		}

		// Saved so HeroNextStep can turn the hero toward the tap when the walk ends.
		xtap=x;
		ytap=y;
		// Faces left, right, up or down by the tap's side of the box; when the tap is diagonal the
		// smaller gap loses. E.g. box left 100, top 50 and a tap at (90, 0): gaps 10 and 50, so up
		// (2).
		if(x<heroitem[3]){//left
			herosee=0;
			if(y<heroitem[4])
			{
				if(heroitem[3]-x<heroitem[4]-y)herosee=2;
			}else 
				if(y>heroitem[4]+heroitem[8]*herosize/100){
					if(heroitem[3]-x<y-heroitem[4]+heroitem[8]*herosize/100)herosee=3;
				}
			
		}
		else if(x>heroitem[3] + heroitem[7]*herosize/100)//right
			{
				herosee=1;
				if(y<heroitem[4])
				{
					if(x-heroitem[3]+heroitem[7]*herosize/100<heroitem[4]-y)herosee=2;
				}else 
					if(y>heroitem[4]+heroitem[8]*herosize/100){
						if(x-heroitem[3]+heroitem[7]*herosize/100<y-heroitem[4]+heroitem[8]*herosize/100)herosee=3;
					}
				}
			else if(y<heroitem[4])herosee=2;//up
				else if(y>heroitem[4]+heroitem[8]*herosize/100)herosee=3; //down
					else {herosee=-1;} //hero
	
			// Hotspots use ACTA+1 to ACTA+4 as x, y, width and height; a script starting with "0"
			// is inert.
			for (int i=0; i<numactions; i++){
				if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ACTA][i]==10000)continue; //default action, not clickable
				if(x>=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ACTA+1][i] && x<=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ACTA+1][i]+gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ACTA+3][i]&& y>=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ACTA+2][i]  && y<=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ACTA+2][i]+gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ACTA+4][i]){
					if(!gameDefStr[gameroom-1][0][i][0].equals("0")) {
					    // Tapping the running action again without an item does not restart it.
					    if(doaction==i&&useditem==-1)//ignore same action
					    	return;
					    
					    // Steps from a previous action are discarded here, before the check below
					    // runs.
					    doaction=i;
						stepaction=0;
						// Interrupting a hero animation wait puts the hero back on animation
						// gameDef[0][1][3].
						if(waitnextaction==3) {
							heroanim=gameDef[0][1][3];
							herostep=1;
							heroanimate=true;
							ganimtick=0;
						}
						// Interrupting a walk lets it end at the next waypoint.
						if(waitnextaction==1) targetpoint=nextpoint; 
						waitnextaction=0;
						gheroaction=false;
						lenaction=gameDefStr[gameroom-1][0][i].length;
						// When the check fails the scan goes on, so a later overlapping hotspot
						// can replace doaction.
						if(UserActionCheck(false))break;
					}
				}
			}
	}
	/**
	 * Finds the section 8 sprite row for the hero's animation and step and returns it in the
	 * GetGameObject layout. [0] is 0 on success and -1 when hidden or no row matches. Position
	 * [3],[4] is the hero point minus the scaled anchor; e.g. herox 200, anchor 40 and size 50
	 * give 180.
	 */
	public int[] GetGameHeroObject(boolean runback){ //get gameroom hero obj number
		int[] obj=new int[11];
		if(herohidden){
			obj[0]=-1;
			return obj;
		}
		obj[0]=0;
		for (int i=0; i<gnumanimspr; i++){
			if(gameDef[8][5][i]==heroanim && gameDef[8][6][i]==herostep){
			  obj[1]=gameDef[8][1][i];
			  obj[2]=gameDef[8][2][i];
			  obj[3]=Math.round(herox) - gameDef[8][7][i]*herosize/100;
			  obj[4]=Math.round(heroy) - gameDef[8][8][i]*herosize/100;
			  obj[9]=heroz;
			  obj[10]=herosize;
			  
			  // A nonzero frame takes its source rectangle from section 4; frame 0 takes the size
			  // of the whole entry from sections 2 and 3, but only when scaled below 100 or
			  // runback is set, else [7],[8] stay 0.
			  if(gameDef[8][2][i]!=0) for (int j=0; j<gameDef[4][0].length; j++){
					 if(gameDef[4][0][j]==obj[1] && gameDef[4][1][j]==obj[2]){ 
							obj[5]=gameDef[4][2][j];
							obj[6]=gameDef[4][3][j];							
							obj[7]=gameDef[4][4][j];
							obj[8]=gameDef[4][5][j];							
							break;
						} 
				 }
			  else if((herosize<100)||(runback)) for (int j=0; j<gameDef[2][0].length; j++){
					 if(gameDef[2][0][j]==obj[1]){ 
							obj[5]=0;
							obj[6]=0;
							obj[7]=gameDef[3][0][j];
							obj[8]=gameDef[3][1][j];							
							break;
						} 
				 }
			  
			return obj;
			}
		}
		obj[0]=-1;
		return obj;
	}
	
	/**
	 * Returns the first visible object at or after index objnum. obj[0] is the index to ask for
	 * next, 0 after the last object, or -1 when nothing is visible; [1] image, [2] frame, [3],[4]
	 * position, [5] to [8] frame rectangle or 0,0 and full size, [9] layer, [10] size.
	 */
	public int[] GetGameObject(int objnum){ //get gameroom object number
		int[] obj=new int[11];
		boolean show;
		if(numobjects==0){
			obj[0]=-1;
			return obj;
		}
		do{
		 // The loop always advances to the next index; reaching the end gives 0 and stops it.
		 if(numobjects > objnum+1)obj[0]=objnum+1;
		 else obj[0]=0;
				// OBJS+6 names a variable, 0 meaning always shown. A positive n shows the object
				// when variable n exceeds OBJS+5, or equals OBJS+5 minus 11000 when OBJS+5 is
				// above 10000 (11003 requires 3). A negative -n shows it when variable n is at
				// most OBJS+5.
				if (gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+6][objnum]==0) show=true;
				else{
					if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+6][objnum]>0){
						if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+5][objnum]>10000){
							if(gameDef[6][0][gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+6][objnum]-1]==gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+5][objnum]-11000) show=true;
							else show=false;
						}
						else if(gameDef[6][0][gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+6][objnum]-1]>gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+5][objnum]) show=true;
						else show=false;
					}
					else {
						if(gameDef[6][0][gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+6][objnum]*-1-1]<=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+5][objnum]) show=true;
						else show=false;
					}
				}
		if(!show) objnum=obj[0];
		} while(!show && obj[0]!=0);
		if(!show){
			obj[0]=-1;
			return obj;}
		obj[1]=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+1][objnum];
		// Image 0 marks an empty slot and is reported as nothing to draw.
		if(obj[1]==0) {
			obj[0]=-1; 
			return obj;
		}
	   
		obj[2]=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+2][objnum];
		obj[3]=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+3][objnum];  
		obj[4]=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+4][objnum];  
		obj[9]=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+7][objnum];  
		obj[10]=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+8][objnum];  

		// Same lookup as for the hero: frames from section 4, whole entries from sections 2 and 3.
		if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+2][objnum]!=0)
			
			
			for (int i=0; i<gameDef[4][0].length; i++){
				
			 if(gameDef[4][0][i]==obj[1] && gameDef[4][1][i]==obj[2]){ 
				obj[5]=gameDef[4][2][i];
				obj[6]=gameDef[4][3][i];				
				obj[7]=gameDef[4][4][i];
				obj[8]=gameDef[4][5][i];				
				break;
			} }
		else for (int i=0; i<gameDef[2][0].length; i++){
			
			 if(gameDef[2][0][i]==obj[1] ){ 
					obj[5]=0;
					obj[6]=0;
					obj[7]=gameDef[3][0][i];
					obj[8]=gameDef[3][1][i];					
					break;
				} }
	    return obj;
	}

	/**
	 * 0 returns the current music; 1 or 2 returns that pending sound slot and empties it, so each
	 * sound is handed out once.
	 */
	public int GetMusic(int soundnum){
		if(soundnum==0)return musicnow;
		int i=newsound[soundnum-1];
		newsound[soundnum-1]=0;
		return i;
	}
	public void SetMusic(int nmusic){
		musicnow=nmusic;
		}
	/**
	 * Describes inventory slot item: [0] item number or -1, [1] image, [2] frame, [3] to [6] frame
	 * rectangle, [7] item count. Slot -1 reads slot 0 and clears the just-taken flag.
	 */
	public int[] GetItemObj(int item){
		int[] obj=new int[8];
		if(item==-1){
			item=0;
			itemjusttaken=false;
		}
		obj[7]=numitems;
		
		try{
		if (item < numitems){
			obj[0]=items[item];
			// Item numbers are 1-based rows of section 7.
			obj[1]=gameDef[7][1][items[item]-1];
			obj[2]=gameDef[7][2][items[item]-1];
			if(obj[2]==0) for (int i=0; i<gameDef[2][0].length; i++){
				 if(gameDef[2][0][i]==obj[1]){ 
						obj[3]=0;
						obj[4]=0;
						obj[5]=gameDef[3][0][i];
						obj[6]=gameDef[3][1][i];						
						break;
					} }
			else for (int i=0; i<gameDef[4][0].length; i++){
			if(gameDef[4][0][i]==obj[1] && gameDef[4][1][i]==obj[2]){ 
				obj[3]=gameDef[4][2][i];
				obj[4]=gameDef[4][3][i];				
				obj[5]=gameDef[4][4][i];
				obj[6]=gameDef[4][5][i];				
				break;
			} }
		} else {
			obj[0]=-1;
		}
		} catch(java.lang.ArrayIndexOutOfBoundsException e){
			obj[0]=-1;
		}
		
		return obj;
	}
	
	/**
	 * Returns the first sprite at or after objnum whose step (ANMS+6) equals the current step of
	 * its animation (ANMS+5, 1-based), in the GetGameObject layout. Layer and size come from
	 * ANMS+14 and ANMS+15.
	 */
	public int[] GetGameAnimObj(int objnum){ //get gameroom animation(sprite) number
		int[] obj=new int[11];
		boolean show;
		// A room without animations has nothing to show.
		if(animsteps.length==0){
			obj[0]=-1;
			return obj;
		}
		do{
		 if(numanimspr > objnum+1)obj[0]=objnum+1;
		 else obj[0]=0;
				if (gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+6][objnum]==animsteps[gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+5][objnum]-1]) show=true;
				else show=false;
		if(!show) objnum=obj[0];
		} while(!show && obj[0]!=0);
		if(!show){
			obj[0]=-1;
			return obj;}
		obj[1]=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+1][objnum];
		if(obj[1]==0) {
			obj[0]=-1; 
			return obj;
		}
	   
		obj[2]=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+2][objnum];
		obj[3]=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+3][objnum];  
		obj[4]=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+4][objnum];  
		obj[9]=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+14][objnum];  
		obj[10]=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+15][objnum];  

		if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+2][objnum]!=0)
			
			
			for (int i=0; i<gameDef[4][0].length; i++){
				
			 if(gameDef[4][0][i]==obj[1] && gameDef[4][1][i]==obj[2]){ 
				obj[5]=gameDef[4][2][i];
				obj[6]=gameDef[4][3][i];				
				obj[7]=gameDef[4][4][i];
				obj[8]=gameDef[4][5][i];				
				break;
			} }
		else for (int i=0; i<gameDef[2][0].length; i++){
			
			 if(gameDef[2][0][i]==obj[1] ){ 
					obj[5]=0;
					obj[6]=0;
					obj[7]=gameDef[3][0][i];
					obj[8]=gameDef[3][1][i];					
					break;
				} }
	    return obj;
	}
	
	/**
	 * Finds the section 9 row pairing the items in the two slots, in either order. Row 4 deletes
	 * the first (1), second (2) or both (3), rows 2 and 3 add up to two new items, and its text is
	 * returned; "" means no recipe.
	 */
	public String CombineItems(int item1, int item2){
		for (int i=0; i<gameDef[9][1].length; i++){
			if((gameDef[9][0][i]==items[item1]) && (gameDef[9][1][i]==items[item2])
				||(gameDef[9][0][i]==items[item2]) && (gameDef[9][1][i]==items[item1])){
			// Deletions run before additions, so a new item does not shift slots that are about to
			// be searched.
			if(gameDef[9][4][i]==1) this.DeleteItem(gameDef[9][0][i]);
			else if(gameDef[9][4][i]==2) this.DeleteItem(gameDef[9][1][i]);
			else if(gameDef[9][4][i]==3) {this.DeleteItem(gameDef[9][0][i]);this.DeleteItem(gameDef[9][1][i]);}
			if(gameDef[9][2][i]!=0)this.AddItem(gameDef[9][2][i]);
			if(gameDef[9][3][i]!=0)this.AddItem(gameDef[9][3][i]);
			
			// A translated combination text sits after the action, item action and item blocks;
			// e.g. 20 action texts, 30 items and recipe 2 give index 82.
			if(langnow.equals(deflang)) return gameDefStr3[i];
			else try{return alltxts[numaatexts+2*gameDefStr2[1].length+i];}catch(java.lang.ArrayIndexOutOfBoundsException e){return "--";}
			}
		}
		return "";
	}
	/**
	 * Translated item text index is numaatexts + item count + item - 1; e.g. 20, 30 and item 5
	 * give 54.
	 */
	public String GetItemText(int i){
		if(langnow.equals(deflang))return gameDefStr2[1][items[i]-1]; 
		try{return alltxts[numaatexts+gameDefStr2[1].length+items[i]-1];}catch(java.lang.ArrayIndexOutOfBoundsException e){return "--";}
	}
	/**
	 * An empty action text falls back to UI text 11, and "#@#" codes stay untranslated so callers
	 * can detect them. A translated text sits at numaatexts + item - 1.
	 */
	public String GetItemAcText(int i){
		if(gameDefStr2[0][items[i]-1].equals(""))return GetUIText(11); 
		if(langnow.equals(deflang))return gameDefStr2[0][items[i]-1]; 
		if(gameDefStr2[0][items[i]-1].startsWith("#@#"))return gameDefStr2[0][items[i]-1];
		try{return alltxts[numaatexts+items[i]-1];}catch(Throwable e){
			return "--";}
	}
	
	/**
	 * An action text "#@#n" sets variable n to 1 (e.g. "#@#7" sets index 6) and removes the item;
	 * the item goes even when n is not a number.
	 */
	public void MaybeDeleteItem(int item){
		if(GetItemAcText(item).startsWith("#@#")) {
			int b=-1;
			try{
				b = Integer.parseInt(this.GetItemAcText(item).substring(3));
				if(b>0&&gameDef[6][0].length>b-1){
					gameDef[6][0][b-1]=1;
				}
			}catch(NumberFormatException e){}  
			this.DeleteItem(items[item]);
		}
	}
	
	/**
	 * Removes only the first slot holding item number i by shifting later slots left; e.g. [4,9,2]
	 * minus 9 leaves [4,2]. Item 0 and missing items change nothing.
	 */
	public void DeleteItem(int i){
		int i2=0;
		boolean del=false;
		if(i==0)return;
		for(i2=0;i2<numitems;i2++) if(del) items[i2-1]=items[i2];
										else {
											if(items[i2]==i)del=true;
										}
		if(del)numitems--;
	}
	/**
	 * Records the new slot so ItemTaken can report it.
	 */
	public void AddItem(int i){
		items[numitems]=i;
		numitems++;
		if(numitems>MAX_ITEMS)numitems=MAX_ITEMS;
		else {
			lastnewitem=numitems-1;
			}
	}
	/**
	 * Hands out the last added slot once and marks it so the next item tap is treated as just
	 * taken.
	 */
	public int ItemTaken(){
		int a=lastnewitem;
		lastnewitem=-1;
		if(a!=-1)itemjusttaken=true;
		return a;
	}
	/**
	 * Both return the live arrays, so the caller sees later changes.
	 */
	public int[] DtShowText(){return showtext;}
	public String[] GetShowText(){return printtext;}
	
	/**
	 * Makes roomnum current: counts its objects, sprites and actions, rebuilds the animation
	 * arrays, queues the default action and places the hero on heropoint. With run false the
	 * caller must call NewLocationX afterwards.
	 */
	private void NewLocation(int roomnum,boolean run){
		int i;
		gameroom=roomnum;
			 

				 // A row holding a single 0 means the room has no entries of that kind.
				 if (gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+1].length==1 && gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+1][0]==0)numobjects=0;
				 else numobjects=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_OBJS+1].length;
				 
				 if (gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+1].length==1 && gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+1][0]==0)numanimspr=0;
				 else numanimspr=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+1].length;
				 numanims=0;
				 for(i=0;i<numanimspr;i++)if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+5][i]>numanims)
					 numanims=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+5][i];
				 // Animation arrays are sized to the highest animation number in the room, since
				 // numbers are 1-based.
				 animsteps=new int[numanims];
				 Arrays.fill(this.animsteps, 1);
				 
				 animmax=new int[numanims];
				 animspset=new  int[numanims];
				 Arrays.fill(animmax, 0);
				 Arrays.fill(animspset, 0);
				 animback=new boolean[numanims];
				 Arrays.fill(animback, false);
		    	 animrep=new int[numanims];
		    	  Arrays.fill(animrep, 1);
		    	 animticks=new float[numanims];
		    	 // 100000 asks update or NewLocationX to run AnimNextStep(i,0) to start the timer.
		    	 Arrays.fill(animticks, 100000);
				 // animmax becomes the highest step among each animation's sprite rows.
				 for(i=0;i<numanimspr;i++)
			 		if(animmax[gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+5][i]-1]<gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+6][i]) 
			 			animmax[gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+5][i]-1]=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+6][i];
				 
				 numactions=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ACTA].length;
				 if(numactions==1 && gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ACTA][0]==0)
					 numactions=0;
				 doaction=-1;
				 defaultact=false;
				 // A last action with id 10000 and a non-inert script starts on entering the room.
				 if(numactions>0 && gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ACTA][numactions-1]==10000 && !gameDefStr[gameroom-1][0][numactions-1][0].equals("0")){
					 doaction=numactions-1;
						stepaction=0;
					waitnextaction=0;
					lenaction=gameDefStr[gameroom-1][0][numactions-1].length;
					defaultact=true;
					}
				 
			
			 
				 numpaths=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW].length;
				 numpathp=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP].length;
	// A room without waypoints keeps the previous arrays.
	if(numpathp!=0){
				 wplength=new int[numpathp]; //waypoint

				 wpwasthere=new boolean[numpathp]; //waypoint
				 wplastp=new int[numpathp]; //waypoint last path
				 wplastw=new int[numpathp]; //last waypoint
	}
			 nextpoint=0;
			 wnextpoint=0;
			 // A hero point that does not exist in this room falls back to point 1.
			 try{
				 herox=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][heropoint-1];
			 }catch(java.lang.ArrayIndexOutOfBoundsException e){
				 heropoint=1;
				 herox=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][heropoint-1];
			 }
			 heroy=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][heropoint-1];
			 herosize=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+5][heropoint-1];
			 heroz=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+4][heropoint-1]; //hero layer
			 // A waypoint with an animation (PATHP+3) plays it on arrival.
			 if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+3][heropoint-1]!=0){
				 heroanim=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+3][heropoint-1];
				 heroanimate=true;
				 heroXanimate=true;
			 	 ganimtick=0;
			 }
	 	// Entering a room ends uninterruptible mode and hides any text.
	 	uninter=false;
		showtext[0]=-1;
		if(run)NewLocationX();
				 
	}

	/**
	 * Runs the queued action, starts every animation and flags the room change for WasNewLocation.
	 */
	private void NewLocationX(){
		if(doaction!=-1) UserAction();
		for(int i=0;i<numanims;i++)AnimNextStep(i,0);

		 useditem=-1;
		 inactiveuser=0;
		 newloc=true;
	}
	/**
	 * Reports a room change once and clears the flag.
	 */
	public boolean WasNewLocation(){
		boolean i=newloc;
		newloc=false;
		return i;
	}
	
	/**
	 * Moves animation i to its next step (reason 1, timer expired) or only refreshes its timer
	 * (reason 0). It then applies the matching sprite row's condition variable, tick and variable
	 * change. Flag bits in ANMS2: 1 hide at step 0, 2 leave past the end, 4 loop, 8 back and
	 * forth, 16 restart from step 2, 32 stop one step early; ANMS2+1 limits repetitions, 0 meaning
	 * none.
	 */
	private void AnimNextStep(int i, int reason){
		// A variable change deferred from the previous step is applied now.
		if(animspset[i]!=0)
		{
			gameDef[6][0][animspset[i]-1]=1;
			animspset[i]=0; 
		}
		
		// Single-step animations never advance.
		if(reason==1 && animmax[i]>1) {
			if ((gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2][i]&8)==8) { //back and forth
				if (animback[i]) {
					animsteps[i]--;
					// Turns around below step 2, or step 3 with bit 16, while repetitions remain;
					// e.g. with bit 16 it bounces back up at step 2.
					if(animsteps[i]<2+(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2][i]&16)/16){ //delay start
						// The repetition limit is compared with animrep before it is incremented.
						if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2+1][i]==0	|| gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2+1][i]>animrep[i]){
							animsteps[i]=1+(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2][i]&16)/16;
							if(animsteps[i]>animmax[i]) animsteps[i]=1;
							animback[i]=false;
							animrep[i]++;
						}
						else if(animsteps[i]<1&&(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2][i]&2)!=2) //and pause
						{animsteps[i]++;
							// Pausing at the start: the paused sentinel stops the timer and reason
							// 0 keeps the tick below from restarting.
							animticks[i]=99999;reason=0;}
					}	
				}
				else {
					animsteps[i]++;
					// With animmax 5 and bit 32 clear, step 6 turns back to step 4.
					if(animsteps[i]>animmax[i]-(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2][i]&32)/32){ //delay start
						if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2+1][i]==0	|| gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2+1][i]>animrep[i]){
						animsteps[i]=animmax[i]-1-(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2][i]&32)/32;
						if(animsteps[i]<1) animsteps[i]=1;
						animback[i]=true;
						animrep[i]++;
						}
						else if(animsteps[i]>animmax[i]){// and pause
							// Without bit 2 the step returns to the last one; with it the step
							// stays past the end, where no sprite matches and nothing shows.
							if((gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2][i]&2)!=2) animsteps[i]--;
							animticks[i]=99999;reason=0;
						}
					}						
				}
			}
			else {
				animsteps[i]++;
				if(animsteps[i]>animmax[i]-(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2][i]&32)/32){ //delay start
					// Looping restarts at step 1, or 2 with bit 16.
					if ((gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2][i]&4)==4) { //loop
						if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2+1][i]==0	|| gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2+1][i]>animrep[i]){
							animsteps[i]=1+(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2][i]&16)/16;
							if(animsteps[i]>animmax[i]) animsteps[i]=1;
							animrep[i]++;
						}
						else if(animsteps[i]>animmax[i]){// and pause
							if((gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2][i]&2)!=2) animsteps[i]--;
							animticks[i]=99999;reason=0;
						}
					}
					else if(animsteps[i]>animmax[i]){// and pause
						if((gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2][i]&2)!=2) animsteps[i]--;
						animticks[i]=99999;reason=0;
					}
				}	
			}
		}
		// Step 0 left by bit 1 restarts at step 1.
		if(animsteps[i]==0) animsteps[i]=1;
		
		// Only the first sprite row of this animation and step is used; the method returns from
		// inside the loop.
		for (int j=0; j<numanimspr; j++){
			if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+5][j]==i+1)
			if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+6][j]==animsteps[i]){
				//get animation tick time
				if(!animback[i] && gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+10][j]!=0){//tick depends on variable
			    	boolean b;
			    	int vnum;
			    	// Same sign rule as object visibility: a positive n needs variable n above
			    	// ANMS+9, a negative -n needs variable n at most ANMS+9.
			    	if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+10][j]>0){
			    		vnum=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+10][j]-1;
			    		if(gameDef[6][0][vnum]>gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+9][j]) b=true;
			    		else b=false;
			    	}
					else {
						vnum=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+10][j]*-1-1;
						if(gameDef[6][0][vnum]<=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+9][j]) b=true;
						else b=false;
					}
			    	// When the condition fails the timer goes back to the waiting sentinel, so
			    	// each update checks again.
			    	if(!b){ 
			    		animticks[i]=100000;
			    		if(animsteps[i]==1){
			    			// A value of -100 or less jumps to the last step and pauses there, or
			    			// past it with bit 2; the scan then runs again for that step.
			    			if(gameDef[6][0][vnum]<=-100){
			    				animsteps[i]=animmax[i];
			    				if((gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2][i]&2)==2) animsteps[i]++;
			    				animticks[i]=99999;reason=0;
			    				j=0;
			    				continue;
			    			}
			    			else if((gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS2][i]&1)==1) animsteps[i]=0;
			    		}  
			    	}
			    	else if(animticks[i]==100000 || reason==1) {
			    		animticks[i]=(float)gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+13][j]/100;
			    	}
			    }
				else if(animticks[i]==100000 || reason==1) animticks[i]=(float)gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+13][j]/100;
			
				// Variable changes happen only for a step whose timer actually runs.
				if(animticks[i]!=100000 && animticks[i]!=99999){
					// A positive ANMS+12 acts when going forward, a negative one when going back.
					if(!animback[i] && gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+12][j]>0){//set variable
						// A nonzero ANMS+11 is added to the variable at once; otherwise the
						// variable is set to 1 at the next step call, through animspset.
						if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+11][j]!=0) {
							gameDef[6][0][gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+12][j]-1]+=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+11][j];
							return;}
						animspset[i]=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+12][j];
						return;
						}
					if(animback[i] && gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+12][j]<0){
						if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+11][j]!=0){
							gameDef[6][0][gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+12][j]*-1-1]+=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+11][j];
							return;
							}
						animspset[i]=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ANMS+12][j]*-1;
						return;
					}
				}
				return;
				}
		} 
	}
	/**
	 * Starts walking to waypoint point by the shortest path over the room's edges. While already
	 * walking it only records the target for HeroNextStep. With no route it clears the walk and
	 * releases a walk wait.
	 */
	private void GoToPoint(int point){
		// Only the segment in progress finishes; a target equal to the current one clears the
		// queued point.
		if(nextpoint!=0){
			if(targetpoint!=point)wnextpoint=point;
			else wnextpoint=0;
			return;
		}
		if (heropoint==point){
			if(waitnextaction==1)waitnextaction=0;
			
			return;}
		//reset waypoint data
		Arrays.fill(wpwasthere, false);
		wpwasthere[heropoint-1]=true;
		Arrays.fill(wplength, 50000);
		wplength[heropoint-1]=0;
			
			int curpoint=heropoint; //wp number
			int shortest;
			//shortest path search
			
			for(int j=0;j<numpathp;j++){
				for (int i=0;i<numpaths;i++){
					// Edges are undirected: PATHW and PATHW+1 are the two ends and PATHW+4 the
					// length.
					if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW][i]==curpoint){
						if(wplength[curpoint-1]+gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW+4][i]<wplength[gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW+1][i]-1]) {
							wplength[gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW+1][i]-1]=wplength[curpoint-1]+gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW+4][i];
							wplastp[gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW+1][i]-1]=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW][i];
							wplastw[gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW+1][i]-1]=i;
						}
					}else if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW+1][i]==curpoint){
							if(wplength[curpoint-1]+gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW+4][i]<wplength[gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW][i]-1]) {
								wplength[gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW][i]-1]=wplength[curpoint-1]+gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW+4][i];
								wplastp[gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW][i]-1]=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW+1][i];
								wplastw[gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW][i]-1]=i;
							}
						}
				}	
				wpwasthere[curpoint-1]=true;
				
				shortest=50000;
				for(int i=0;i<numpathp;i++){
					if (shortest>wplength[i] && !wpwasthere[i]) {shortest=wplength[i];curpoint=i+1;}
				}
			}
			
		
		// Still 50000 means no route exists.
		if (wplength[point-1]==50000){ //no way 
			nextpoint=0;
			targetpoint=0;
			if(waitnextaction==1)waitnextaction=0;
			return;
		}	
		else {
			targetpoint=point;
			curpoint=point; 
			//walk back to the first waypoint after the hero point
			while(true){
				// Follows predecessors back from the target until the one whose predecessor is the
				// hero point; that waypoint becomes nextpoint.
				nextpoint=curpoint;
				if(wplastp[curpoint-1]==heropoint) break;
				curpoint=wplastp[curpoint-1];
			}
			
			// Walk column 2 when the next point is to the right, 3 when to the left; with equal x,
			// 2 when it is lower on screen.
			if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][curpoint-1]>gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][heropoint-1]) herodirect=2;
			else{
				if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][curpoint-1]<gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][heropoint-1]) herodirect=3;
			else{	
				if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][curpoint-1]>gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][heropoint-1]) herodirect=2;
				else herodirect=3;
				}
	
			}
			// The walk animation is taken from the edge that reaches the next point.
			heroanim=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW+herodirect][wplastw[curpoint-1]];
			
			// Starting at step 0 makes the first HeroNextStep land on step 1 without moving for
			// multi-step walks.
			herostep=0;
			// ykoef = dx/dy; e.g. from (100,200) to (300,250) it is 4, so x leads.
			if (gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][curpoint-1]-gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][heropoint-1]==0) ykoef=10000;
				else ykoef=(float)(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][curpoint-1]-gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][heropoint-1])/(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][curpoint-1]-gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][heropoint-1]);
			
			
			// x-led segments face right (1) or left (0), y-led ones down (3) or up (2).
			if(Math.abs(ykoef)>=1){
				if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][nextpoint-1]>gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][heropoint-1]) herodirect2=1;
				else herodirect2=0;
			}
			else{
				if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][nextpoint-1]>gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][heropoint-1]) herodirect2=3;
				else herodirect2=2;
			}
			HeroNextStep();
		}
	}
	
	/**
	 * Advances a non-walking hero animation. Reaching the last step releases a waitnextaction 3
	 * wait, passing it wraps to step 1, and the matching sprite row sets the tick and may write
	 * its value (row 11) into a variable (row 12).
	 */
	private void HeroNextAnimStep(){
		
		// Animation numbers outside ganimmax are ignored.
		if(ganimmax.length<heroanim)return;
		herostep++;
		if(herostep>=ganimmax[heroanim-1])
		{
			if(waitnextaction==3) waitnextaction=0;
			if(herostep>ganimmax[heroanim-1]) herostep=1;
		}
		for (int i=0; i<gnumanimspr; i++){
			if(gameDef[8][5][i]==heroanim && gameDef[8][6][i]==herostep){
			ganimtick=(float)gameDef[8][13][i]/100;
			if(gameDef[8][12][i]!=0)gameDef[6][0][gameDef[8][12][i]-1]=gameDef[8][11][i];
			}
		}
	}
	/**
	 * Moves the hero one step toward nextpoint, updates layer and size by how far along the
	 * segment it is, and on arrival either stops at the target or turns to the next waypoint.
	 */
	private void HeroNextStep(){
			
		// A single-frame walk moves 20 units on the leading axis and scales the other by the
		// slope; e.g. ykoef 4 moving right and down adds 20 to x and 5 to y.
		if (ganimmax[heroanim-1]==1){
			herostep=1;
			if (gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][nextpoint-1]>gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][heropoint-1]){if(Math.abs(ykoef)<1)herox+=Math.abs(ykoef)*20;
																			else herox+=20;}
				else if (gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][nextpoint-1]<gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][heropoint-1]) {if(Math.abs(ykoef)<1)herox-=Math.abs(ykoef)*20;
																			   else herox-=20;}
			if (gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][nextpoint-1]>gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][heropoint-1]) {if(Math.abs(ykoef)>=1)heroy+=20/Math.abs(ykoef);
			else heroy+=20;}
				else if (gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][nextpoint-1]<gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][heropoint-1]) {if(Math.abs(ykoef)>=1)heroy-=20/Math.abs(ykoef);
				else heroy-=20;}
			for (int i=0; i<gnumanimspr; i++){
				if(gameDef[8][5][i]==heroanim && gameDef[8][6][i]==herostep){
				ganimtick=(float)gameDef[8][13][i]/100;
				}
			}
		}
		else{
			herostep++;
			// Multi-step walks cycle through steps 2 to max; step 1 is left out of the cycle.
			if(herostep>ganimmax[heroanim-1])herostep=2;
			for (int i=0; i<gnumanimspr; i++){
			if(gameDef[8][5][i]==heroanim && gameDef[8][6][i]==herostep)
			{
			ganimtick=(float)gameDef[8][13][i]/100;
			if(herostep>1 && i>0){
				// The step length is the change in anchor plus offset between this sprite row and
				// the row before it, so the direction comes from the frames.
				difx=gameDef[8][7][i]+gameDef[8][3][i]-gameDef[8][7][i-1]-gameDef[8][3][i-1];
				dify=gameDef[8][8][i]+gameDef[8][4][i]-gameDef[8][8][i-1]-gameDef[8][4][i-1];
				// Small heroes take shorter steps: 40% up to size 25, 60% up to 50, 80% up to 75,
				// unless the scaled x would be 0; e.g. difx 10 at size 40 gives 6.
				if(herosize<=25){//percent
					if(Math.abs(difx*40/100)>0){
						difx=difx*40/100;
						dify=dify*40/100;
					}
				}else if(herosize<=50){
					if(Math.abs(difx*60/100)>0){
						difx=difx*60/100;
						dify=dify*60/100;
					}
					
				} else if(herosize<=75){
					if(Math.abs(difx*80/100)>0){
						difx=difx*80/100;
						dify=dify*80/100;
					}
				}
					// A mostly horizontal frame step leads with x; the other branch leads with y.
					if(Math.abs(difx)>Math.abs(dify)){
						// A segment with no vertical change moves along x only.
						if( ykoef>=10000){herox+=difx;break;}
						// On a steep segment the step length goes on y, signed by the segment's
						// direction, and x follows by the slope.
						if( Math.abs(ykoef)<=1){
							double fstep=Math.sqrt(difx*difx+dify*dify);
							if (gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][nextpoint-1]<gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][heropoint-1])fstep*=-1;
							heroy+=fstep;
							herox+=fstep*ykoef;
						}
						else{
							heroy+=difx/ykoef;
							herox+=difx;
						}
						
						break;
					}
				// On a y-led step, a steep segment moves y by dify and x by the slope; a flat one
				// moves x by the step length and y by x divided by the slope.
				if(Math.abs(ykoef)<1){
					herox+=dify*ykoef;
					heroy+=dify;
				}
				else{
					double fstep=Math.sqrt(difx*difx+dify*dify);
					if (gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][nextpoint-1]<gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][heropoint-1]) fstep*=-1;
					herox+=fstep;
					heroy+=fstep/ykoef;
				}
				}
			break;
			}
			}
		}
		//position ratio on the current segment and arrival check
		float segmentratio;
		boolean arrived;
		// The ratio is segment length over remaining distance on the leading axis; arrival means
		// reaching or passing the next point.
		if(Math.abs(ykoef)>=1){
			// E.g. a segment from x 100 to 300 with the hero at 250 gives 200/50 = 4.
			segmentratio=(float)(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][nextpoint-1]-gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][heropoint-1])/(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][nextpoint-1]-herox);
			if (gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][nextpoint-1]>=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][heropoint-1]) arrived=herox>=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][nextpoint-1];
			else arrived=herox<=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][nextpoint-1];
		}
		else{
			segmentratio=(float)(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][nextpoint-1]-gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][heropoint-1])/(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][nextpoint-1]-heroy);
			if (gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][nextpoint-1]>=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][heropoint-1]) arrived=heroy>=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][nextpoint-1];
			else arrived=heroy<=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][nextpoint-1];
		}
		// Guards the divisions below when the segment has no length on the leading axis.
		if(segmentratio==0)segmentratio=0.0001f;//line state
		// Layer and size are interpolated toward the next point; e.g. ratio 4 with sizes 50 to 100
		// gives 100 - 50/4 = 87.5, rounded to 88.
		heroz=Math.round(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+4][nextpoint-1]-(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+4][nextpoint-1]-gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+4][heropoint-1])/segmentratio); 
		herosize=Math.round(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+5][nextpoint-1]-(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+5][nextpoint-1]-gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+5][heropoint-1])/segmentratio); 
		if(!arrived)return;
		
		// Loops only to skip waypoints at the same position as the one reached.
		while(true){
		heropoint=nextpoint;
		herox=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][nextpoint-1];
		heroy=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][nextpoint-1];
		herosize=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+5][nextpoint-1];
		heroz=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+4][nextpoint-1];
		
		// A queued target restarts the search from the point just reached; a queued point equal to
		// this one becomes the end of the route.
		if (wnextpoint!=0){
			if (wnextpoint!=nextpoint){
				int point=wnextpoint;
				nextpoint=0;
				
				wnextpoint=0;
				GoToPoint(point);
				
				return;
			}
			else targetpoint=nextpoint; 
		}
		
			
		heroanimate=false;
		heroXanimate=false;
		// At the end of the route a waypoint animation plays if one is set; otherwise the hero
		// stands facing herodirect2 and then turns toward the last tap.
		if(nextpoint==targetpoint){
			int point=nextpoint;
			nextpoint=0;
			targetpoint=0;
			if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+3][point-1]!=0){
				heroanim=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+3][point-1];
				heroanimate=true;
				heroXanimate=true;
			 	ganimtick=0;
			}
			else{
				heroanim=gameDef[0][1][herodirect2];
			
			herostep=1;
			
			heroitem=GetGameHeroObject(true);
			 if(xtap<heroitem[3]){//left
					herosee=0;
					if(ytap<heroitem[4])
					{
						if(heroitem[3]-xtap<heroitem[4]-ytap)herosee=2;
					}else 
						if(ytap>heroitem[4]+heroitem[8]*herosize/100){
							if(heroitem[3]-xtap<ytap-heroitem[4]+heroitem[8]*herosize/100)herosee=3;
						}
					
				}
				else if(xtap>heroitem[3] + heroitem[7]*herosize/100)//right
					{
						herosee=1;
						if(ytap<heroitem[4])
						{
							if(xtap-heroitem[3]+heroitem[7]*herosize/100<heroitem[4]-ytap)herosee=2;
						}else 
							if(ytap>heroitem[4]+heroitem[8]*herosize/100){
								if(xtap-heroitem[3]+heroitem[7]*herosize/100<ytap-heroitem[4]+heroitem[8]*herosize/100)herosee=3;
							}
						}
					else if(ytap<heroitem[4])herosee=2;//up
						else if(ytap>heroitem[4]+heroitem[8]*herosize/100)herosee=3; //down
							else {herosee=-1;} //hero
				// Turning toward the tap is skipped while an action runs.
				if (herosee!=-1 && doaction==-1) {
						heroanim=gameDef[0][1][herosee];
						heroanimate=false;
						herosee=-1;
						}
			
			}
			herostep=1;
			
			// Reaching the target releases a script waiting on the walk.
			if(waitnextaction==1) waitnextaction=0; 
			return;
		}
			
		//find the next waypoint towards the target
		int curpoint=targetpoint;
		// Picks the next waypoint from the same predecessor chain GoToPoint built.
		while(true){
			nextpoint=curpoint;
			if(wplastp[curpoint-1]==heropoint) break;
			curpoint=wplastp[curpoint-1];
		}
		if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][curpoint-1]==gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][heropoint-1] && gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][curpoint-1]==gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][heropoint-1]){ 
			//same position, already reached
			heropoint=curpoint;
			continue;
		}
					
		// Direction, walk animation and slope are recomputed for the new segment, as in GoToPoint.
		if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][curpoint-1]>gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][heropoint-1]) herodirect=2;
		else{
			if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][curpoint-1]<gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][heropoint-1]) herodirect=3;
		else{	
			if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][curpoint-1]>gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][heropoint-1]) herodirect=2;
			else herodirect=3;
			}
		}
				
		heroanim=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHW+herodirect][wplastw[curpoint-1]];
				
		// A new walk animation with fewer steps restarts its cycle at step 2, or 1 if it has a
		// single step.
		if(herostep>ganimmax[heroanim-1]){
			if(ganimmax[heroanim-1]>1)herostep=2;
			else herostep=1;
		}
				
		if (gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][curpoint-1]-gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][heropoint-1]==0) ykoef=10000;
		else ykoef=(float)(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][curpoint-1]-gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][heropoint-1])/(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][curpoint-1]-gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][heropoint-1]);
		if(Math.abs(ykoef)>=1){
			if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][nextpoint-1]>gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][heropoint-1]) herodirect2=1;
			else herodirect2=0;
		}
		else{
			if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][nextpoint-1]>gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][heropoint-1]) herodirect2=3;
			else herodirect2=2;
		}
		return;
		}
	} 
	
	/**
	 * Checks whether the current action applies, scanning its script from the first step. The
	 * first item command (1 or 2) that matches the used item returns true; with enable false, the
	 * first executable command reached also returns true. Failed conditions skip their block, an
	 * else marker skips to its end, and command 41 checks the action it jumps to.
	 */
	private boolean UserActionCheck(boolean enable){
		boolean b;
		boolean skip;
		int command,doa,sublevel;
		for(int i=0;i<lenaction;i++){
		command=Integer.parseInt(gameDefStr[gameroom-1][0][doaction][i]);
		// Command 41's target is an action id: negative ids mean the default (10000), and the id
		// is translated to its index through the ACTA row.
		if(command==41){ //next action
			doa=doaction;
			doaction=Integer.parseInt(gameDefStr[gameroom-1][1][doa][i]);		
			if (doaction<0) doaction=10000;
			for(int k=0;k<numactions;k++) if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ACTA][k]==doaction){doaction=k;break;}
			b=false;
			if(doaction!=doa && doaction<10000){
				lenaction=gameDefStr[gameroom-1][0][doaction].length;
				
				b=UserActionCheck(enable);
			}
			// Restores the calling action so the check leaves doaction and lenaction unchanged.
			doaction=doa;
			lenaction=gameDefStr[gameroom-1][0][doaction].length;
			return b;
		}
		skip=false;
		switch(command){
		// An item command that does not match skips its block instead of failing the check.
		case 1:
		case 2: //item
			if (useditem!=-1 && items[useditem]==Integer.parseInt(gameDefStr[gameroom-1][1][doaction][i])) return true;
			skip=true;
			break;
		case 3: //equal
			if (gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][i])-1]!=Integer.parseInt(gameDefStr[gameroom-1][2][doaction][i])) skip=true;
			break;
		case 4: //more than
			if (!(gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][i])-1]>Integer.parseInt(gameDefStr[gameroom-1][2][doaction][i]))) skip=true;
			break;
		case 5: //less than
			if (!(gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][i])-1]<Integer.parseInt(gameDefStr[gameroom-1][2][doaction][i]))) skip=true;
			break;
		case 6: //not equal
			if (gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][i])-1]==Integer.parseInt(gameDefStr[gameroom-1][2][doaction][i])) skip=true;
			break;
		// An else marker (parameter 1) jumps to its matching block end; a missing end makes the
		// check fail.
		case 7: //block end, 1 - else
			if(Integer.parseInt(gameDefStr[gameroom-1][1][doaction][i])==1){
				sublevel=1;
				while(true){
					i++;
					if(lenaction>i){
						if(Integer.parseInt(gameDefStr[gameroom-1][0][doaction][i])==7){
							// An else at the current level does not close the block; ends of
							// nested blocks do.
							if(sublevel!=1 || Integer.parseInt(gameDefStr[gameroom-1][1][doaction][i])!=1)sublevel--;
						}
						else if(Integer.parseInt(gameDefStr[gameroom-1][0][doaction][i])<7)sublevel++;
						if(lenaction>i && sublevel>0)continue;
					}
					if(sublevel!=0)return false;
					break;
				}
			}
			skip=true;
			break;
		// When enable is true executable commands are passed over and only item matches count.
		default:if (!enable) return true;
		}
		// Skips to the matching block end; commands below 7 open nested blocks and every 7 closes
		// one.
		if(skip){
		sublevel=1;
			do{
				i++;
				if(lenaction>i){
					if(Integer.parseInt(gameDefStr[gameroom-1][0][doaction][i])==7)sublevel--;
					else if(Integer.parseInt(gameDefStr[gameroom-1][0][doaction][i])<7)sublevel++;
				}
					
			}while(lenaction>i && sublevel>0);
		}
			
	}
			
	return false;
	}
	
	/**
	 * Runs steps of the current action until one must wait (walk, variable, animation, text), a
	 * fade starts, the room changes or the script ends. The commands are conditions 1 to 7 over
	 * nested blocks, variable writes 21 to 23, items 24 and 36, hero moves 25, 27 to 30, texts 31
	 * to 34, and pause, music, sound, mode, fade and jump 35 to 41.
	 */
	private void UserAction(){
		int sublevel;
		int command;
		int doa;
		boolean b;
		boolean skip;
		// A walk or animation wait is released elsewhere (GoToPoint, HeroNextStep,
		// HeroNextAnimStep).
		if(waitnextaction==1 || waitnextaction==3)return;
		// An action with no steps left just ends and shows the hero again.
		if(lenaction<=stepaction){
			doaction=-1;
			herohidden=false;
			return;
		}
		// An item tap runs the action only if the item matches one of its item commands.
		if(useditem!=-1 && !UserActionCheck(true))
		{doaction=-1;return;}


		// A shown text pauses a plain action until the tap that closes it.
		if(waitnextaction==4 && useditem==-1) return;
			
		
		newroom=false;
		boolean udact=false;
		boolean resetsee=false;
		try{
			// The snapshot taken here is what ExportState returns until the action finishes.
			RememberState(false);
			inaction=true;
			
// Condition example: [3 v==2, 31, 7/1, 31, 7/0] shows the first text when v is 2, else the skip
// stops at the else marker and the second text runs.
do{
		command=Integer.parseInt(gameDefStr[gameroom-1][0][doaction][stepaction]);
		skip=false;
			switch(command){
			// The item only has to be in the inventory; the used item is cleared afterwards only
			// when it is that item.
			case 1: //item in inventory
				b=false;
				for (int i=0; i<numitems; i++) if (items[i]==Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])){
					if(useditem!=-1 && items[useditem]==Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]))udact=true;
					b=true;
					break;
				}
				if(!b) skip=true;
				break;
			case 2: //item used
				if (useditem!=-1 && items[useditem]==Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])) udact=true;
				else skip=true;
				break;
			case 3: //equal
				if (gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])-1]!=Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction])) skip=true;
				break;
			case 4: //more than
				if (!(gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])-1]>Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction]))) skip=true;
				break;
			case 5: //less than
				if (!(gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])-1]<Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction]))) skip=true;
				break;
			case 6: //not equal
				if (gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])-1]==Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction])) skip=true;
				break;
			// Reaching an else marker means the true branch finished, so execution jumps past the
			// matching end.
			case 7: //block end, 1 - else
				if(Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])==1){
					sublevel=1;
					while(true){
						stepaction++;
						if(lenaction>stepaction){
							if(Integer.parseInt(gameDefStr[gameroom-1][0][doaction][stepaction])==7){
								if(sublevel!=1 || Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])!=1)sublevel--;
							}
							else if(Integer.parseInt(gameDefStr[gameroom-1][0][doaction][stepaction])<7)sublevel++;
							if(lenaction>stepaction && sublevel>0)continue;
						}
						// No matching end finishes the action.
						if(sublevel!=0)stepaction=lenaction;
						break;
					}
				}
				break;
				
			// Commands 21 to 23 set, add to or subtract from variable [1] using value [2].
			case 21: gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])-1]=Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction]); break;
			case 22: gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])-1]+=Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction]);break;
			case 23: gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])-1]-=Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction]);break;
			case 24: AddItem(Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]));break;
			case 25:
				//goto point
				waitnextaction=1;
				wnextpoint=0;
				GoToPoint(Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]));
				if(newroom){
					inaction=false;return;
				}
				if(waitnextaction==1)resetsee=true;
				break;
			// Rerun the same step each update until variable [1] equals [2]; the decrement cancels
			// the increment at the end of the loop.
			case 26: //wait for variable value
				if(gameDef[6][0][Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])-1]!=Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction])){
					waitnextaction=2;
					stepaction--;
				}else waitnextaction=0;
				break;
			case 27: //hero animation
				// A script cannot start a hero animation mid-walk; the step is retried once the
				// walk ends.
				if(nextpoint!=0) {waitnextaction=1;
				inaction=false;
					return;
				}
				intrem=heroanim;
				heroanim=Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]);
				// -1 keeps the current animation.
				if(heroanim==-1) {heroanim=intrem;break;}
				herostep=1;
				heroanimate=true;
			 	ganimtick=0;
				waitnextaction=3;
				resetsee=true;
				break;
			case 28: herohidden=true;resetsee=true;break;
			case 29: //hero to point
						if(nextpoint!=0) {waitnextaction=1;
						inaction=false;
							return;
						}
						// Point 0 only shows the hero without moving it; otherwise the hero jumps
						// there and faces direction [2] (1-based) unless the point has its own
						// animation.
						if(Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])!=0){
							heropoint=Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]);
							
							try{herox=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][heropoint-1];
							}catch(java.lang.ArrayIndexOutOfBoundsException e){
								heropoint=1;
								herox=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+1][heropoint-1];
							}
							heroy=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+2][heropoint-1];
							herosize=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+5][heropoint-1];
							heroz=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+4][heropoint-1]; //hero layer
							if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+3][heropoint-1]!=0){
								heroanim=gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_PATHP+3][heropoint-1];
								heroanimate=true;
								heroXanimate=true;
							 	ganimtick=0;
							 	}
							else heroanim=gameDef[0][1][Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction])-1];
							}
						herohidden=false;
						resetsee=true;
				break;
			// Parameters are room [1], entry point [2] and facing [3]; -1 in any of them leaves
			// that part and the rest unchanged.
			case 30: //go to other location
				intrem=heropoint;
				heropoint=Integer.parseInt(gameDefStr[gameroom-1][2][doaction][stepaction]);
				if(heropoint==-1){heropoint=intrem;break;}
				intrem=heroanim;
				heroanim=gameDef[0][1][Integer.parseInt(gameDefStr[gameroom-1][3][doaction][stepaction])-1];
				if(heroanim==-1){heroanim=intrem;break;}
				herostep=1;
				heroanimate=false;
				heroXanimate=false;
				herohidden=false;
				intrem=Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]);
				if(intrem==-1)break;
				NewLocation(intrem,true);
				newroom=true;
				herosee=-1;
				inaction=false;
				// Snapshots the new room at once, since the old action no longer applies.
				RememberState(true);
				return;
			// Texts 31 to 34 differ only in the type passed to PrepareText. The default language
			// uses the inline text [3]; others look up alltxts by index [1].
			case 31:
				if (langnow.equals(deflang)) PrepareText(1,gameDefStr[gameroom-1][3][doaction][stepaction]);
				else try{PrepareText(1,alltxts[Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])]);}catch(java.lang.ArrayIndexOutOfBoundsException e){PrepareText(1,"--");}
				break;
			case 32:
				if (langnow.equals(deflang)) PrepareText(2,gameDefStr[gameroom-1][3][doaction][stepaction]);
				else try{PrepareText(2,alltxts[Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])]);}catch(java.lang.ArrayIndexOutOfBoundsException e){PrepareText(2,"--");}
				break;
			case 33:
				if (langnow.equals(deflang)) PrepareText(3,gameDefStr[gameroom-1][3][doaction][stepaction]);
				else try{PrepareText(3,alltxts[Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])]);}catch(java.lang.ArrayIndexOutOfBoundsException e){PrepareText(3,"--");}
				break;
			case 34:
				if (langnow.equals(deflang)) PrepareText(4,gameDefStr[gameroom-1][3][doaction][stepaction]);
				else try{PrepareText(4,alltxts[Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction])]);}catch(java.lang.ArrayIndexOutOfBoundsException e){PrepareText(4,"--");}
				break;
			
			// Takes the snapshot before asking the host to pause, so a save during the pause
			// reflects this point.
			case 35: RememberState(true); dopause=true; break;
			case 36: this.DeleteItem(Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]));break;
			case 37: musicnow=Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]);break;
			// Two sound commands in a row fill both slots before either is read.
			case 38: if(firstsnd){newsound[0]=Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]);firstsnd=false;} else {newsound[1]=Integer.parseInt(gameDefStr[gameroom-1][1][doaction][stepaction]);firstsnd=true;}break;
			case 39: //uninterruptible mode toggle
				// Leaving the mode also ends the default action's special status; entering it
				// freezes the snapshot ExportState returns.
				if(uninter) {uninter=false;defaultact=false;}
				else {
					RememberState(false);
					uninter=true;
					}
				break;
			// The loop stops so the host can run the fade before later steps.
			case 40: fadein=true;break;
			// Jumping to a different action restarts at its first step on the next call; jumping
			// to itself or to the default ends it.
			case 41: //next action
					doa=doaction;
					doaction=Integer.parseInt(gameDefStr[gameroom-1][1][doa][stepaction]);		
					if (doaction<0) doaction=10000;
					for(int k=0;k<numactions;k++) if(gameDef[5][(gameroom-1)*LOC_DATA_ROWS+LOC_DATA_ACTA][k]==doaction){doaction=k;break;}
				
					if(doa!=doaction && doaction<10000){
						stepaction=0; 
						lenaction=gameDefStr[gameroom-1][0][doaction].length;
						inaction=false;
						return;}
					else stepaction=lenaction;
				break;
			}
			// Failed conditions continue after the matching end or else marker.
			if(skip){
				//skip to the end of the block
				sublevel=1;
				do{
					stepaction++;
					if(lenaction>stepaction){
						if(Integer.parseInt(gameDefStr[gameroom-1][0][doaction][stepaction])==7)sublevel--;
						else if(Integer.parseInt(gameDefStr[gameroom-1][0][doaction][stepaction])<7)sublevel++;
					}
						
				}while(lenaction>stepaction && sublevel>0);
			}
			stepaction++;
			}while(lenaction>stepaction && waitnextaction==0 && !fadein);
		}catch(NumberFormatException e){
			// Malformed or out-of-range script data ends the action instead of throwing.
			stepaction=lenaction;
		}catch(ArrayIndexOutOfBoundsException e){
			stepaction=lenaction;
		}
		// A used item is spent once its action has run, when it was matched on the hero or by an
		// item command.
		if(useditem!=-1 && gheroaction)useditem=-1;
		if(useditem!=-1 && udact)useditem=-1;
		inaction=false;
		
		// A finished action clears the default action status, so ExportState saves 0 for it.
		if(lenaction<=stepaction){
			doaction=-1;
			herohidden=false;
			defaultact=false;
		}
		// A walk, animation or teleport cancels the tap facing request.
		if(resetsee)herosee=-1;
	}
	
	 public boolean UnInterruptible(){return uninter;}
	/**
	 * Reports a fade request once and clears it.
	 */
	public boolean FadeIn(){
		if(!fadein)return false;
		fadein=false;
		return true;
	}
	
	/**
	 * Reports a pause request once and clears it.
	 */
	public boolean PauseNow(){
		boolean b=dopause;
		dopause=false;
		return b;
	}
	
	public void RememberState(boolean now){
		remstate=ExportState(now);
		}
	/**
	 * Builds "lang,room,point,music,count,items…,varcount,vars…," then four fields per animation
	 * (step, 1 if backward, repetitions, timer) and a final 0 or 1 for the default action. E.g.
	 * "en,3,5,2,2,14,7,3,0,1,0,2,0,1,2.5,0".
	 */
	public String ExportState(boolean currentstate){
		String state="";
		
		// While uninterruptible or inside an action the last snapshot is returned, unless
		// currentstate forces a live one.
		if(uninter||inaction)if(!currentstate)return remstate; //uninterruptible mode, dont save, unless forced
		//language, game room, hero point, music, items, variables and animations
		state+=langnow+",";
		state+=gameroom+",";
		state+=heropoint+",";
		state+=musicnow+",";
		state+=numitems+",";
		for(int i=0;i<numitems;i++)state+=items[i]+",";
		
		try{
			int numvar=gameDef[6][0].length;
			state+=numvar+",";
		for(int i=0;i<numvar;i++) state+=gameDef[6][0][i]+",";
		for(int i=0;i<numanims;i++) {
			int animdirect=0;
			if (animback[i]) animdirect=1;
			state+=animsteps[i] +","+animdirect+","+animrep[i]+","+animticks[i]+",";
		}
		
		if(defaultact==true) state+='1'; else state+='0';
		return state;
		}catch(NullPointerException npe){
			// Returned when arrays the state depends on do not exist yet.
			return "1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1";
		}
	}
	
	/**
	 * Reads the ExportState format back. A save in another language only switches langnow and
	 * returns true, leaving everything else untouched; otherwise it restores room, point, music,
	 * items, variables and animations and returns false.
	 */
	public boolean ImportState(String state){
		String[] ss=state.split(",",-1);
		if(!langnow.equals(ss[0])){
			langnow=ss[0];
 			return true;
		}
		
		gameroom=Integer.parseInt(ss[1]);
		heropoint=Integer.parseInt(ss[2]);
		musicnow=Integer.parseInt(ss[3]);
		// Item and variable counts set the offsets: variables start at numitems+6 and animations
		// at numitems+6+numvar; e.g. 2 items and 3 variables put the first animation at index 11.
		numitems=Integer.parseInt(ss[4]);
		for(int i=0;i<numitems;i++)items[i]=Integer.parseInt(ss[i+5]);
		int numvar=Integer.parseInt(ss[numitems+5]);
		// A save with more variables than the game defines is rejected, and the game starts in room 1
		// at point 1.
		if(gameDef[6][0].length<numvar) {gameroom=1;heropoint=1;numitems=0;NewLocation(gameroom,true);return false;}
		for(int i=0;i<numvar;i++) gameDef[6][0][i]=Integer.parseInt(ss[i+numitems+6]);	
		// Rebuilds the room with run false, so the animation arrays exist before the saved values
		// overwrite them.
		NewLocation(gameroom,false);
		for(int i=0;i<numanims;i++) { //animations save states
			animsteps[i]=Integer.parseInt(ss[numitems +6 + numvar+ i*4 ]);
			if(Integer.parseInt(ss[numitems +6 + numvar+ i*4+1 ])==0)animback[i]=false;
			else animback[i]=true;
			animrep[i]=Integer.parseInt(ss[numitems +6 + numvar+ i*4 +2]);
			animticks[i]=Float.parseFloat(ss[numitems +6 + numvar+ i*4 +3]);
		}
		
		// A saved 0 cancels the default action that NewLocation queued.
		if(Integer.parseInt(ss[numitems +6 + numvar+ numanims*4 ]) ==0)
			{
			doaction=-1;
			defaultact=false;}
		// Started only now, so the queued action and animation timers use the restored state.
		NewLocationX();
	
	return false;}
	
	//splits the text into rows
	public void PrepareText(int type, String str){
	// rows is the index of the row being filled, 0 to 9, and each row holds about rowlength
	// characters.
	int rows=0;	

	String[] txt=str.split(" ");
	printtext[0]="";
	String tsp="";
		int charcount=0,r;
		for(int i=0;i<txt.length;i++){
			// Single-character words stay on the same row as the next word, unless they are
			// punctuation or the next token is a break marker.
			if( txt[i].length()<2 && i+1<txt.length && !txt[i].equals(".") && !txt[i].equals(",") && !txt[i].equals(";") && !txt[i].equals(":") && !txt[i].equals("?") && !txt[i].equals("!") && !txt[i].equals("%") && !txt[i+1].equals("@$@")){
				//keep a short word together with the next one
				txt[i+1]=txt[i]+" "+txt[i+1];
				continue;
			}
			// rowlength is stored in a field and reset for each word.
			if(langnow.equals("zh")) rowlength=17;
			else rowlength=ROW_LENGTH;
				// A word that would reach the limit starts a new row; "@$@" forces one and the
				// word after it starts the row. Rows past the tenth are dropped.
				if((txt[i].length()+charcount>=rowlength && charcount!=0) || txt[i].equals("@$@")){
				rows++;
				if(rows>9)break;
				
				if(txt[i].equals("@$@")){
					if(i+1<txt.length){
					printtext[rows]=txt[i+1];
					charcount=txt[i+1].length();
					i++;	
					} else {printtext[rows]="";charcount=0;}
				} else  {
					printtext[rows]=txt[i];
					charcount=txt[i].length();
					}
			}
			else {charcount+=txt[i].length();
					printtext[rows]=printtext[rows]+tsp+txt[i];tsp=" ";
					}
					
					// A row longer than rowlength+2 is cut and the rest is processed again as the
					// current word. The cut falls after rowlength+2 characters when the character
					// at index rowlength+1 is a space, else after rowlength.
					if(charcount>rowlength+2)
					{
						r=2;
						if(!printtext[rows].substring(rowlength+1,rowlength+2).equals(" "))r=0;
						txt[i]=printtext[rows].substring(rowlength+r);
						printtext[rows]=printtext[rows].substring(0,rowlength+r);
						i--;
						rows=rows+1;
						if(rows>9)break;
						printtext[rows]="";
						tsp="";
						charcount=0;
					}
				}
			
		
		// Only the types and row count go to showtext; the rows stay in printtext.
		showtext[0]=type;
		
		// Row count 1 to 10, e.g. rows 2 means three lines.
		if(rows<10)showtext[1]=rows+1;
		else showtext[1]=rows;
		// Types below 99 hold scripts until a tap closes the text; type 100 releases such a hold.
		if(type<99) waitnextaction=4; //wait until text is closed
		else if(type==100 && waitnextaction==4)waitnextaction=0;
		
	}
		
	/**
	 * Advances the game by time units: resumes the pending action, applies facing requests,
	 * handles a used item that no action took, steps the hero's walk or animation, runs the idle
	 * timer and ticks every room animation.
	 */
	public void update(float time){
		if(doaction!=-1){
			UserAction();
			inactiveuser=0;
		}
		// Walking and waypoint animations cancel facing requests.
		if(nextpoint!=0) herosee=-1;
		if(heroXanimate) herosee=-1;
		// Facing down (3) shows the still first frame; other directions animate.
		if(herosee!=-1) {
			heroanim=gameDef[0][1][herosee];
			herostep=1;
			if(herosee==3)heroanimate=false;
			else {heroanimate=true;
			ganimtick=0;}
			herosee=-1;
		}
		// An item used with no matching action shows its action text unless it holds a "#@#" code.
		if(useditem!=-1 && doaction==-1 && !itemjusttaken){
			if(!GetItemAcText(useditem).startsWith("#@#"))PrepareText(1,GetItemAcText(useditem));
			useditem=-1;
		}
		else if(useditem!=-1 && doaction==-1 && itemjusttaken){
			itemjusttaken=false;
			if(GetItemAcText(useditem).length()>2) if(GetItemAcText(useditem).substring(0,3).equals("#@#")) {
				int b=-1;
				try{
					b = Integer.parseInt(this.GetItemAcText(useditem).substring(3));
					if(b>0&&gameDef[6][0].length>b-1){
						gameDef[6][0][b-1]=1;
					}
				}catch(NumberFormatException e){}
					DeleteItem(items[useditem]);
			}
			useditem=-1;
		}
		// A hero at (0,0) is treated as not placed and does not animate.
		if(herox==0 && heroy==0) heroanimate=false;
		// Walking takes precedence over other hero animations and keeps the idle timer at 0.
		if(nextpoint!=0){
			inactiveuser=0;
			ganimtick-=time;
			if(ganimtick<=0) HeroNextStep(); 
		} else
			if(heroanimate) if (ganimtick>=15000) {heroXanimate=false;heroanimate=false;}
			else {
			
				// A tick of 15000 or more above stops the animation instead.
				ganimtick-=time;
				if(ganimtick<=0) HeroNextAnimStep();
			} else if(gameDef[0][0][3]!=0){
				inactiveuser+=time;
				if(inactiveuser>gameDef[0][0][3]) {heroanim=gameDef[0][1][3];herostep=1;heroanimate=true;ganimtick=0;}
			}
				// Paused and waiting animations do not count down.
				for (int i=0; i<numanims; i++){
					if(animticks[i]==100000||animticks[i]==99999)continue;
						animticks[i]-=time;
						if(animticks[i]<=0) AnimNextStep(i,1);
				}
				// Waiting animations are retried every update, since their condition variable may
				// have changed.
				for (int i=0; i<numanims; i++){
					if(animticks[i]==100000) AnimNextStep(i,0);
				}
				
				// tickTime totals all elapsed time; tapdelay is reset by UserTouch.
				tickTime+=time;
				tapdelay+=time;
	}
	

}
