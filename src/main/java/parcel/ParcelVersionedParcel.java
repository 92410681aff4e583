/*
 * Writes and reads versioned data on an Android Parcel as a series of fields. Each field begins
 * with an int size and an int id. writeFieldHeader reserves the size slot and records where it is,
 * and patchSize later fills it with the field's length. skipToField walks these headers by their
 * sizes until it finds the requested id. Sub-parcels share the same Parcel and lookup maps and are
 * bounded by the current read position.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

import app.util.StringUtil;

public class ParcelVersionedParcel extends VersionedParcel {
   /**
    * Maps each written field id to the parcel position of its size slot, which is where patchSize
    * writes its length.
    */
   public final SparseIntArray positions = new SparseIntArray();
   public final Parcel parcel;
   public final int startOffset;
   /**
    * Exclusive upper bound for skipToField. The short constructor sets it to the parcel's data
    * size.
    */
   public final int endOffset;
   public final String indent;
   /**
    * The id of the field still open for writing, or -1 while none is, in which case patchSize does
    * nothing.
    */
   public int currentField = -1;
   /**
    * Parcel position of the next field header to examine while reading.
    */
   public int readOffset = 0;
   /**
    * Id of the field whose header was read last, or -1 before any header is read.
    */
   public int currentFieldId = -1;

   public ParcelVersionedParcel(Parcel parcel) {
      this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
   }

   public ParcelVersionedParcel(Parcel parcel, int startOffset, int endOffset, String indent, ArrayMap<String, Method> readMethods, ArrayMap<String, Method> writeMethods, ArrayMap<String, Class> clsMap) {
      super(readMethods, writeMethods, clsMap);
      this.parcel = parcel;
      this.startOffset = startOffset;
      this.endOffset = endOffset;
      this.readOffset = this.startOffset;
      this.indent = indent;
   }

   @Override
   public void patchSize() {
      // The size covers the whole field, header included. A header written at 100 with the data
      // ending at 120 gets size 20, which lets a reader jump from 100 straight to the next header
      // at 120.
      if (this.currentField >= 0) {
         int fieldStart = this.positions.get(this.currentField);
         int position = this.parcel.dataPosition();
         // The write position is restored afterwards, so later writes continue after the field.
         this.parcel.setDataPosition(fieldStart);
         this.parcel.writeInt(position - fieldStart);
         this.parcel.setDataPosition(position);
      }

   }

   @Override
   public VersionedParcel createSubParcel() {
      // The child starts at the current data position. Its end is the parent's end if the parent
      // has read no headers yet, and the parent's read offset otherwise.
      return new ParcelVersionedParcel(this.parcel, this.parcel.dataPosition(), this.readOffset == this.startOffset ? this.endOffset : this.readOffset, StringUtil.appendIndent(new StringBuilder(), this.indent, "  "), this.readMethods, this.writeMethods, this.clsMap);
   }

   @Override
   public boolean readBoolean() {
      boolean value;
      if (this.parcel.readInt() != 0) {
         value = true;
      } else {
         value = false;
      }

      return value;
   }

   @Override
   public byte[] readByteArray() {
      int length = this.parcel.readInt();
      byte[] bytes;
      // A negative length stands for null, matching the -1 that writeByteArray writes.
      if (length < 0) {
         bytes = null;
      } else {
         bytes = new byte[length];
         this.parcel.readByteArray(bytes);
      }

      return bytes;
   }

   @Override
   public CharSequence readCharSequence() {
      return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
   }

   // Walks the field headers (size, id) until the requested id is found or passed
   @Override
   public boolean skipToField(int field) {
      // Each pass reads a header at readOffset and moves readOffset past that whole field. The
      // data position is left just after the header, so the next reads return that field's data.
      while (true) {
         if (this.readOffset >= this.endOffset) {
            // At the end of the range, success depends only on whether the last header read had
            // the requested id.
            return this.currentFieldId == field;
         }
         if (this.currentFieldId == field) {
            return true;
         }
         // Ids are compared as decimal strings, so 10 sorts before 9. A current id that sorts
         // after the requested one ends the search without a match.
         if (String.valueOf(this.currentFieldId).compareTo(String.valueOf(field)) > 0) {
            return false;
         }
         this.parcel.setDataPosition(this.readOffset);
         int size = this.parcel.readInt();
         this.currentFieldId = this.parcel.readInt();
         this.readOffset += size;
      }
   }

   @Override
   public int readInt() {
      return this.parcel.readInt();
   }

   @Override
   public <T extends Parcelable> T readParcelable() {
      // Classes are loaded through this class's loader, so the parcelable must be visible to it.
      return this.parcel.readParcelable(ParcelVersionedParcel.class.getClassLoader());
   }

   @Override
   public String readString() {
      return this.parcel.readString();
   }

   @Override
   public void writeBoolean(boolean value) {
      Parcel out = this.parcel;
      byte flag;
      if (value) {
         flag = 1;
      } else {
         flag = 0;
      }

      // Booleans take a full int (1 or 0), the format readBoolean expects.
      out.writeInt(flag);
   }

   @Override
   public void writeByteArray(byte[] bytes) {
      if (bytes != null) {
         this.parcel.writeInt(bytes.length);
         this.parcel.writeByteArray(bytes);
      } else {
         // -1 marks null, so readByteArray returns null rather than an empty array.
         this.parcel.writeInt(-1);
      }
   }

   @Override
   public void writeCharSequence(CharSequence sequence) {
      TextUtils.writeToParcel(sequence, this.parcel, 0);
   }

   @Override
   public void writeFieldHeader(int field) {
      // Closing the previous field first means every field except the last has its size filled in.
      // The last field needs a separate patchSize call.
      this.patchSize();
      this.currentField = field;
      this.positions.put(field, this.parcel.dataPosition());
      // The 0 is only a placeholder for the size, which patchSize overwrites once the field's data
      // has been written.
      this.parcel.writeInt(0);
      this.parcel.writeInt(field);
   }

   @Override
   public void writeInt(int value) {
      this.parcel.writeInt(value);
   }

   @Override
   public void writeParcelable(Parcelable parcelable) {
      this.parcel.writeParcelable(parcelable, 0);
   }

   @Override
   public void writeString(String value) {
      this.parcel.writeString(value);
   }
}
