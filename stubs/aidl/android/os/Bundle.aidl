// Declares android.os.Bundle as a parcelable for Debian's aidl, which has no framework aidl files.
package android.os;

parcelable Bundle;
