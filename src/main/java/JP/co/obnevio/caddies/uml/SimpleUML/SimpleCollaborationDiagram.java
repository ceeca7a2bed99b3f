/*
 * Wraps a collaboration diagram and numbers the messages in the first interaction of its
 * collaboration. setAllMessageIndex collects the messages that have no activator and orders them
 * with sortNullActivatorMessage. It then gives each one, and recursively every message it
 * activates, either a flat number (1, 2, 3) or a nested one (1, 1.1, 1.2, 2). Activated messages
 * are walked from the one with an empty predecessor list, following first successors while they
 * keep the same activator. Each message is marked modified in the EntityStore before its index is
 * set, and collaborationDgm must be bound before any message method runs.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.EntityStore;

public class SimpleCollaborationDiagram extends SimpleInteractionDiagram
{

    /**
     * Typed view of the wrapped element, kept in step by setElement and read by the
     * message-numbering methods.
     */
    private UCollaborationDiagram collaborationDgm = null;

    public SimpleCollaborationDiagram()
    {
        super();
    }

    public SimpleCollaborationDiagram(EntityStore store) 
    {
        super(store);
    }

    public SimpleCollaborationDiagram(EntityStore store, UDiagram elem)
    {
        super(store, elem);
        setElement(elem);
    }

    public void setElement(UElement elem)
    {
        // Other element types leave this field as it was but still reach the superclass, while
        // null clears it.
        if (elem instanceof UCollaborationDiagram  || elem == null)
        {
            this.collaborationDgm = (UCollaborationDiagram) elem;
        }
        super.setElement(elem);
    }

    /**
     * Factory override, so the interaction diagram the superclass builds is a collaboration
     * diagram.
     */
    public UInteractionDiagram createInteractionDiagram() {
      return new UCollaborationDiagramImp();
    }

    /**
     * Returns null rather than an empty list when there is no collaboration or it has no
     * interactions, and only the first interaction's messages are used.
     */
    public List getAllMessage() {
      UCollaboration c = collaborationDgm.getCollaboration();
      if (c == null) {
        return null;
      }
      List is = c.getInteractions();
      if (is == null || is.size() <= 0) {
        return null;
      }
      return ((UInteraction) c.getInteractions().get(0)).getMessages();
    }

    /**
     * A null list does nothing; otherwise each message is marked modified and then loses its
     * index.
     */
    public void clearAllMessageIndex(List msgs) {
      if (msgs == null) {
        return;
      }
      for (Iterator iter = msgs.iterator(); iter.hasNext();) {
        UMessage message = (UMessage) iter.next();
        EntityStore.markActiveModified(message);
        message.setIndex(null);
      }
    }

    /**
     * Keeps the order of the interaction's message list, so activated messages come back in that
     * order.
     */
    public List getAllMessageOfActivator(UMessage activator)
    {
      List allmsg = getAllMessage();
      List result = new ArrayList();
      for (Iterator iter = allmsg.iterator(); iter.hasNext();) {
        UMessage msg = (UMessage) iter.next();
        if (msg.getActivator() != null && msg.getActivator().equals(activator)) {
          result.add(msg);
        }
      }
      return result;
    }

    /**
     * Picks the first message whose predecessor list exists and is empty, which starts an
     * activation chain; a null predecessor list does not qualify, and null is returned when
     * nothing does.
     */
    public UMessage getTemptyPredecessorMessage(List msgs) {
      UMessage result = null;
      for (Iterator iter = msgs.iterator(); iter.hasNext();) {
        UMessage element = (UMessage) iter.next();
        if (element.getPredecessors() != null
            && element.getPredecessors().size() < 1) {
          result = element;
          break;
        }
      }
      return result;
    }

    /**
     * Increments the leading number and drops any nested part: "2.3" gives "3" and "5" gives "6";
     * a non-numeric leading part makes Integer.parseInt throw.
     */
    public String addIndex(String index) {
      int ind = index.indexOf('.');
      String first = null;
      if (ind == -1) {
        first = index;
      } else {
        first = index.substring(0, ind);
      }
      int i = Integer.parseInt(first);
      i++;
      return Integer.toString(i);
    }

    /**
     * Opens the first child level: "2" gives "2.1".
     */
    public String getNewNestIndexNumber(String index) {
      return index + ".1";
    }

    /**
     * Increments the last dotted component: "1.2" gives "1.3", while an index with no dot gains a
     * child level instead, "4" giving "4.1".
     */
    public String addNestIndexNumber(String index) {
      int last = index.lastIndexOf('.');
      String newStr = null;
      if (last == -1) {
        newStr = index + ".1";
      } else {
        String tail = index.substring(last + 1);
        int i = Integer.parseInt(tail);
        i++;
        String head = index.substring(0, last + 1);
        newStr = head + Integer.toString(i);
      }
      return newStr;
    }

    /**
     * Example with top-level messages A and B, where A activates C followed by D: nested numbering
     * gives A=1, C=1.1, D=1.2, B=2, and flat numbering gives A=1, C=2, D=3, B=4.
     */
    public void setAllMessageIndex() {
      if (getAllMessage() == null) {
        return;
      }
      List messages = sortNullActivatorMessage(getNullActivatorMessage(collaborationDgm));
      String baseIndex = "1";
      if (collaborationDgm.isFlatMessageIndex()) {
        for (Iterator ite = messages.iterator(); ite.hasNext();) {
          UMessage msg = (UMessage) ite.next();
          // setFlatMessageIndex returns the next free number after this message and all it
          // activates, so counting runs on across subtrees.
          baseIndex = setFlatMessageIndex(baseIndex, msg);
        }
      } else {
        for (Iterator ite = messages.iterator(); ite.hasNext();) {
          UMessage msg = (UMessage) ite.next();
          setMessageIndex(baseIndex, msg);
          // Only the top level advances here; deeper levels are counted inside setMessageIndex.
          baseIndex = addIndex(baseIndex);
        }
      }
    }

    // Orders the top-level messages by their numeric index; a message whose
    // index contains "M" is inserted at the position given after its first character.
    public List sortNullActivatorMessage(List nullactMessages) {
      List result = new ArrayList();
      // Example of the marked case: indexes "1", "2", "3", "M2" give modifiedMsgIndex 2 and
      // arraysize min(2, 4) = 2, the loop collects 1, 2, 3, and the insert at position 1 yields 1,
      // M2, 2, 3.
      UMessage modifiedMsg = getModifiedMsg(nullactMessages);
      if (modifiedMsg != null) {
        // Only the characters after the first are parsed, so the marker has to lead the index, as
        // in "M3".
        int modifiedMsgIndex = Integer.parseInt(modifiedMsg.getIndex().substring(1));
        int arraysize = Math.min(modifiedMsgIndex, nullactMessages.size());
        for (int i = 1; i <= nullactMessages.size(); i++) {
          UMessage putMessage = getMsg(i+"", nullactMessages);
          if (putMessage != null) {
            result.add(putMessage);
          } 
        }
        result.add(arraysize-1, modifiedMsg);
      } else {
        // Collects messages indexed "1" up to "n+1" in numeric order; messages whose index is
        // outside that run are picked up below.
        for (int i = 1; i <= nullactMessages.size()+1 ; i++) {
          UMessage putMessage = getMsg(i+"", nullactMessages);
          if (putMessage != null) {
            result.add(putMessage);
          } 
        }
        // Removes the collected messages from the caller's list in place, so the rest, including
        // those with a null index, can be appended in their original order.
        nullactMessages.removeAll(result);
        for (Iterator iter = nullactMessages.iterator(); iter.hasNext();) {
          UMessage putMessage = (UMessage) iter.next();
          if (putMessage != null) {
            result.add(putMessage);
          }
        }
      }
      return result;
    }

  /**
   * Returns the first message whose index contains "M", skipping messages with no index.
   */
  private UMessage getModifiedMsg(List nullactMessages) {
    for (Iterator iter = nullactMessages.iterator(); iter.hasNext();) {
      UMessage element = (UMessage) iter.next();
      if (element.getIndex() == null) {
        continue;
      }
      if (element.getIndex().indexOf("M") != -1) {
        return element;
      }
    }
    return null;
  }

    /**
     * Exact string match, so "01" does not match "1".
     */
    private UMessage getMsg(String index, List nullactMessages)
    {
        for (Iterator iter = nullactMessages.iterator(); iter.hasNext();)
        {
            UMessage element = (UMessage) iter.next();
            if (element.getIndex()==null)
            {
                continue;                
            }
            if (element.getIndex().equals(index))
            {
                return element;
            }
        }
        return null;
    }

    /**
     * Top-level messages are those with no activator; the result is an empty list, never null,
     * when there are no messages.
     */
    public List getNullActivatorMessage(UCollaborationDiagram collaborationDgm)
    {
        List msgs = new ArrayList();        
        List alls = getAllMessage();
        if (alls != null) {
            for (Iterator it = alls.iterator(); it.hasNext();) {
                UModelElement element = (UModelElement) it.next();                
                if (element instanceof UMessage) {
                    UMessage msg = (UMessage) element;
                    if (msg.getActivator() == null) {
                        msgs.add(msg);
                    }
                }
            }
        }
        return msgs;
    }

    /**
     * Sets this message's index, then numbers its activated chain index.1, index.2 and so on,
     * recursing so each child numbers its own children one level deeper.
     */
    public void setMessageIndex(String index, UMessage msg)
    {
        EntityStore.markActiveModified(msg);  
        msg.setIndex(index);        
        List actmsgs = getAllMessageOfActivator(msg);
        if (actmsgs == null || actmsgs.size() < 1) {
          return;
        }
        String newIndex = getNewNestIndexNumber(index);
        UMessage next = getTemptyPredecessorMessage(actmsgs);
        while (next != null) {
          setMessageIndex(newIndex, next);
          newIndex = addNestIndexNumber(newIndex);
          next = getSuccessor(msg, next);
        }
    }

    /**
     * Returns null when the successor list is empty or when the first successor was activated by a
     * different message, which ends the walk over msg's children.
     */
    private UMessage getSuccessor(UMessage msg, UMessage current) {
      List successors = current.getSuccessors();
      UMessage result = current;
      if (successors != null && successors.size() < 1) {
        result = null;
      } else if (successors != null) {
        result = (UMessage) successors.get(0);
        if (!msg.equals(result.getActivator())) {
          result = null;
        }
      }
      return result;
    }

    /**
     * Returns the index one past the last number used: msg takes index, then each activated
     * message and its subtree take the following numbers in turn.
     */
    public String setFlatMessageIndex(String index, UMessage msg) {
      EntityStore.markActiveModified(msg);
      msg.setIndex(index);
      String newIndex = addIndex(index);
      List actmsgs = getAllMessageOfActivator(msg);
      if (actmsgs == null || actmsgs.size() < 1) {
        return newIndex;
      }
      UMessage next = getTemptyPredecessorMessage(actmsgs);
      while (next != null) {
        newIndex = setFlatMessageIndex(newIndex, next);
        next = getSuccessor(msg, next);
      }
      return newIndex;
    }

    public void validate()
    {
        super.validate();
    }
}
