package atg.core.util;

/**
 * This is a simple class which implements regular expressions using
 * a nondeterministic finite automaton.  Patterns may use the special
 * characters \ . * + ? [ ] ( ) |
 * <p>
 * Note: *, +, ? and | must not occur first in the pattern.
 */
public class MiniRegex
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/MiniRegex.java#2 $$Change: 651448 $";

  /**
   * States are numbered in creation order. State 0 is the start and the last state created is the
   * only accepting one.
   */
  protected int mNumStates;
  protected int[] mStatePos;
  protected int[] mStateSize;

  /**
   * State s owns the transitions mStatePos[s] to mStatePos[s] + mStateSize[s] - 1 in mTransSym and
   * mTransDest. Symbol 0 marks an empty move and symbol 1 marks any character.
   */
  protected int  mNumTransitions;
  protected char[] mTransSym;
  protected int[]  mTransDest;

  /**
   * Holds the active states during matching, at most one entry per state. A pattern may make at most 256
   * states, 1024 transitions and 64 levels of open groups.
   */
  protected int[] mStateSet = new int[64];
  protected int mStateSetSize;

  private static final String badFirstChar =
    " must not occur first in the pattern";

  /**
   * Standard constructor
   *
   * With iTemplate you can specify either a character as passage text
   * if it is by itself,
   * or a character class or subexpression if it is in [], (), or |
   */
  public MiniRegex(String iTemplate)
  {
    // Initial allocations; trimmed to size at the end
    mStatePos  = new int[256];
    mStateSize = new int[256];

    mTransSym  = new char[1024];
    mTransDest = new int[1024];


    int stacktop = 0;
    int[] stackprev = new int[64];
    int[] stacklast = new int[64];
    boolean[] stackor = new boolean[64];
    boolean escape = false;
    int prev, last, i, templateLength = iTemplate.length();
    char theChar;
    boolean checkor;
    mNumStates = 0;
    mNumTransitions = 0;

    // The start state. last is the end of the machine built so far; prev is the start of the
    // latest element, which a quantifier acts on.
    last = addState();
    prev = -1;

    for(i=0;i<templateLength;i++) {
      checkor = false;
      theChar = iTemplate.charAt(i);
      if (escape) {
        escape = false;
        prev = last;
        last = addState();
        addTransition(prev,theChar,last);
        checkor = true;
      }
      else {
        switch(theChar) {
        case '\\':
          escape = true;
          break;
        case '.':
          prev = last;
          last = addState();
          addTransition(prev,(char)1,last);
          checkor = true;
          break;
        case '*':
          if (prev != -1) {
            // The forward empty move skips the element and the backward one repeats it.
            addTransition(prev,(char)0,last);
            addTransition(last,(char)0,prev);
            int end = addState();
            addTransition(last,(char)0,end);
            last = end;
          }
          else
            throw new IllegalArgumentException(theChar + badFirstChar);
          break;
        case '+':
          // Now we can just do this because we are always starting a
          // new state with the prev set to the last
          if (prev != -1) {
            addTransition(last,(char)0,prev);
            int end = addState();
            addTransition(last,(char)0,end);
            last = end;
          }
          else
            throw new IllegalArgumentException(theChar + badFirstChar);
          break;
        case '?':
          if (prev != -1)
            addTransition(prev,(char)0,last);
          else
            throw new IllegalArgumentException(theChar + badFirstChar);
          break;
        case '[':
          prev = last;
          last = addState();
          // This loop shares i with the outer loop. It stops on ']', which the outer loop then
          // steps past, and without a ']' it takes the rest of the pattern. Each listed character
          // gets its own transition to the same state.
          for(i=i+1;i<templateLength;i++) {
            theChar = iTemplate.charAt(i);
            if(escape) {
              escape = false;
              addTransition(prev,theChar,last);
            }
            else {
              if(theChar == ']')
                break;
              if(theChar == '\\')
                escape = true;
              else
                addTransition(prev,theChar,last);
            }
          }
          checkor = true;
          break;
        case '(':
          // ')' sets prev to the end state saved here, so a quantifier after the group acts on the
          // whole group. Example: in "(ab)*" the loop spans both a and b.
          stackprev[stacktop] = prev;
          stacklast[stacktop] = last;
          stackor[stacktop] = false;
          stacktop++;
          break;
        case ')':
          if (stacktop > 0) {
            stacktop--;
            prev = stacklast[stacktop];
	  }
          checkor = true;
          break;
        // The machine so far is saved, and the next element is built from a new state with no
        // incoming move. prev = -1 makes a quantifier right after '|' throw.
        case '|':
          if (prev != -1) {
            stackprev[stacktop] = prev;
            stacklast[stacktop] = last;
            stackor[stacktop] = true;
            stacktop++;
            last = addState();
            prev = -1;
          }
          else
            throw new IllegalArgumentException(theChar + badFirstChar);
          break;
        default:
          prev = last;
          last = addState();
          addTransition(prev,theChar,last);
          checkor = true;
	}
      }

      // This joins the alternatives after the first complete element following '|'. Each side
      // binds only one element: "ab|cd" matches "abd" and "acd". The saved start gets an empty
      // move to the new branch, and the old end one to the new end.
      if (checkor && stacktop > 0 && stackor[stacktop-1]) {
        stacktop--;
        addTransition(stackprev[stacktop],(char)0, prev);
        addTransition(stacklast[stacktop],(char)0, last);
        prev = stackprev[stacktop];
      }
    }

    // Lets trim down the size if possible...
    int[] statePosCopy = new int[mNumStates];
    int[] stateSizeCopy = new int[mNumStates];
    char[] transSymCopy = new char[mNumTransitions];
    int[] transDestCopy = new int[mNumTransitions];

    System.arraycopy(mStatePos,0,statePosCopy,0,mNumStates);
    System.arraycopy(mStateSize,0,stateSizeCopy,0,mNumStates);
    System.arraycopy(mTransSym,0,transSymCopy,0,mNumTransitions);
    System.arraycopy(mTransDest,0,transDestCopy,0,mNumTransitions);

    mStatePos  = statePosCopy;
    mStateSize = stateSizeCopy;
    mTransSym  = transSymCopy;
    mTransDest = transDestCopy;
    mStateSet = new int[mNumStates];
  }

  /**
   * Adds a state to this machine
   */
  protected int addState()
  {
    // A new state starts with no transitions, at the end of the table.
    mStatePos[mNumStates]  = mNumTransitions;
    mStateSize[mNumStates] = 0;

    return mNumStates++;
  }

  /**
   * Adds a transition to this machine
   */
  protected void addTransition(int iState, char iSym, int iDest)
  {
    // The transition goes in at the front of the state's block. Later entries shift up one and
    // every later state's start moves by one.
    int statepos = mStatePos[iState];

    ++mStateSize[iState];
    for(int i=mNumTransitions;i>statepos;i--) {
      mTransSym[i] = mTransSym[i-1];
      mTransDest[i] = mTransDest[i-1];
    }
    ++mNumTransitions;

    mTransSym[statepos] = iSym;
    mTransDest[statepos] = iDest;

    for(int i=iState+1;i<mNumStates;i++)
      ++mStatePos[i];
  }

  /**
   * returns true if this pattern matches the specified input.
   */
  public synchronized boolean matches(String iInput)
  {
    // Matching keeps its state in fields, so calls on one instance must not overlap; that is why
    // this method is synchronized.
    mStateSetSize = 1;
    mStateSet[0] = 0;
    computeEClosure();
    int length = iInput.length();
    for(int i=0;i<length;i++) {
      if(advance(iInput.charAt(i)) == false)
        return false;
    }
    return isAccept();
  }

  /**
   * Returns true if this machine is in the accepting state.
   */
  public boolean isAccept()
  {
    for(int i=0;i<mStateSetSize;i++)
      if(mStateSet[i] == mNumStates-1)
        return true;
    return false;
  }

  /** advance this machine by one character */
  public boolean advance(char iSym)
  {
    int statesetsize =0;
    // The next set is built apart so the current set is not changed while it is read. Duplicate
    // targets are added once.
    int stateset[] = new int[mStateSet.length];

    for(int i=0;i<mStateSetSize;i++) {
      int state = mStateSet[i];
      int numtrans = mStateSize[state];
      int transStart = mStatePos[state];
      int transDest, transSym;
      for(int j=0;j<numtrans;j++) {
        transSym = mTransSym[transStart+j];
        if((transSym == iSym) ||
           (transSym == (char)1)){
          transDest = mTransDest[transStart+j];
          int k=0;
          for(;k<statesetsize;k++)
            if(stateset[k] == transDest)
              break;
          if(k >= statesetsize)
            stateset[statesetsize++] = transDest;
          break;
        }
      }
    }
    for(int l=0;l<statesetsize;l++)
      mStateSet[l] = stateset[l];
    
    mStateSetSize = statesetsize;

    computeEClosure();
    // False means no state survived, which lets matches stop before the end of the input.
    return (statesetsize > 0);
  }

  protected void computeEClosure()
  {
    // mStateSetSize is read again on each pass, so states added during the scan are expanded too,
    // giving the full closure.
    for(int i=0;i<mStateSetSize;i++) {
      int state = mStateSet[i];
      int numtrans = mStateSize[state];
      int transStart = mStatePos[state];
      int transDest, transSym;
      for(int j=0;j<numtrans;j++) {
        transSym = mTransSym[transStart+j];
        if(transSym == 0) {
          transDest = mTransDest[transStart+j];
          int k=0;
          for(;k<mStateSetSize;k++)
            if(mStateSet[k] == transDest)
              break;
          if(k >= mStateSetSize)
            mStateSet[mStateSetSize++] = transDest;
        }
      }
    }
  }

  /**
   * dumps a pseudo-picture of this machine
   */
  public void printMachine()
  {
    int transStart;
    for(int i=0;i<mNumStates;i++) {
      System.out.println("State " + i +":");
      transStart = mStatePos[i];
      for(int j=0;j<mStateSize[i];j++) {
        System.out.print("    ");
        switch(mTransSym[transStart+j]) {
        case 0:
          System.out.print("(e)");
          break;
        case 1:
          System.out.print("(.)");
          break;
        default:
          System.out.print(mTransSym[transStart+j]);
        }
        System.out.println(" -> " + mTransDest[transStart+j]);
      }
    }
  }

  /**
   * Check to see if the specified character has meaning to the
   * regular expression engine.
   */
  public static boolean isSpecialChar(char c) {
    // ']' counts as special even though the constructor only treats it as one inside a class.
    switch(c) {
    case '\\' :
    case '.' :
    case '*' :
    case '+' :
    case '?' :
    case '[' :
    case ']' :
    case '(' :
    case ')' :
    case '|' :
        return true;
    }
    return false;
  }

  /**
   * Meant for testing and hacking from the commandline
   * usage: MiniRegex expression matchtext
   */
  public static void main(String[] iArgs)
  {
    try {
      System.out.println("Creating Scanner...");
      MiniRegex scanner = new MiniRegex(iArgs[0]);
      System.out.println("Scanner Created!");
      scanner.printMachine();
      System.out.println();
      boolean val = scanner.matches(iArgs[1]);
      System.out.println();
      System.out.println(iArgs[1]+" matches "+iArgs[0]+": " + val);
    } catch(Exception exc) {
      System.out.println("Exception: " + exc);
    }
  }
}
