/*
 * SAX handler that turns parse events into callbacks with plain element names while capping the
 * document's size. Each start element raises the depth, counts toward the element total, and calls
 * the progress checkpoint on every 128th element. It then passes the name and attributes to
 * onStart. Each end element passes the name to onEnd and then lowers the depth. Text goes to
 * onText as strings. depth and elementCount are caller-supplied IntRefs, so their values outlive
 * this handler and can be shared.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlDocumentHandler extends DefaultHandler {
   public final IntRef depth;
   public final IntRef elementCount;
   public final CallerCardSaveTask progress;
   public final Function2 onStart;
   public final FrameHandler onText;
   public final FrameHandler onEnd;

   public XmlDocumentHandler(IntRef depth, IntRef elementCount, CallerCardSaveTask progress, Function2 onStart, FrameHandler onText, FrameHandler onEnd) {
      super();
      this.depth = depth;
      this.elementCount = elementCount;
      this.progress = progress;
      this.onStart = onStart;
      this.onText = onText;
      this.onEnd = onEnd;
   }

   /**
    * SAX may split one text node over several calls, so onText can receive the text in pieces.
    */
   public final void characters(char[] ch, int start, int length) {
      String text = new String(ch, start, length);
      this.onText.accept(text);
   }

   public final void endElement(String uri, String localName, String qName) {
      // A non-empty localName is used as is. Otherwise the qualified name after its last colon is
      // used, e.g. "x:item" gives "item"; a null qName counts as empty.
      String name = localName;
      if(localName != null) {
         if(localName.length() <= 0) {
            name = null;
         }

         if(name == null) {
            String fallback;
            if(qName == null) {
               fallback = "";
            } else {
               fallback = qName;
            }

            name = KotlinTextUtils.substringAfterLast(fallback, ':');
         }
      } else {
         String fallback;
         if(qName == null) {
            fallback = "";
         } else {
            fallback = qName;
         }

         name = KotlinTextUtils.substringAfterLast(fallback, ':');
      }

      this.onEnd.accept(name);
      // The depth drops after onEnd, so onEnd still runs at the closing element's level.
      --this.depth.value;
   }

   public final void startElement(String uri, String localName, String qName, Attributes attributes) {
      String name = localName;

      // Nesting depth and total element count are capped.
      if(++this.depth.value <= 64) {
         IntRef counter = this.elementCount;
         int count = counter.value + 1;
         counter.value = count;
         if(count <= 200000) {
            // The 128th, 256th and later multiples reach the checkpoint before onStart sees that
            // element.
            if(count % 128 == 0) {
               this.progress.checkpoint();
            }

            if(localName != null) {
               if(localName.length() <= 0) {
                  name = null;
               }

               if(name == null) {
                  String fallback;
                  if(qName == null) {
                     fallback = "";
                  } else {
                     fallback = qName;
                  }

                  name = KotlinTextUtils.substringAfterLast(fallback, ':');
               }
            } else {
               String fallback;
               if(qName == null) {
                  fallback = "";
               } else {
                  fallback = qName;
               }

               name = KotlinTextUtils.substringAfterLast(fallback, ':');
            }

            this.onStart.invoke(name, attributes);
            return;
         }
      }

      // Reached when a start element makes the depth exceed 64 or the total exceed 200000. Both
      // counters have already been raised when this happens.
      Failures.raise("document_structure_limit");
   }
}
