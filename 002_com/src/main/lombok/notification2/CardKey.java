/*
 * A card identity key: Lombok generates a constructor taking id, subtitle, cardType, items and
 * nodes in that order, plus a getter for each field. Equality and hashing look only at cardType
 * and id, so keys that differ only in subtitle, items or nodes collapse into one entry in
 * hash-based collections.
 */
package notification2;

import android.text.TextUtils;

import com.huawei.draleria.mobile.utils.ConstantUtils;

import lombok.AllArgsConstructor;
import lombok.Getter;

import notification.data.BitmapItemData;

import java.util.List;
import java.util.Objects;

@AllArgsConstructor
@Getter
public class CardKey {
    private String id;
    private String subtitle;
    private ConstantUtils.CardType cardType;
    private List<BitmapItemData> items;
    private List<String> nodes;

    @Override
    public boolean equals(Object obj) {
        // A key whose id is null or empty makes equals return false for every argument, including
        // the same object.
        if (obj instanceof CardKey && !TextUtils.isEmpty(id)) {
            CardKey other = (CardKey) obj;
            // Card types are compared by identity, and ids are compared with String.equals only
            // after the types match.
            if (cardType == other.getCardType()) {
                return id.equals(other.id);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields that equals compares, so equal keys always produce the same
        // hash.
        return Objects.hash(cardType, id);
    }
}
