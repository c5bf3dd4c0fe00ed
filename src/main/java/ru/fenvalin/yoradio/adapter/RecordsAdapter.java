/*
 * Shows recorded files in a RecyclerView with their name, formatted size and short date-time. The
 * record whose id equals the current media id is marked with a playback icon. The adapter keeps
 * the list it is given, so addItem and removeItem change the caller's list and notify only the
 * affected positions. updateData and a changed media id redraw every row. Row clicks reach the
 * listener with the Record at the holder's current position.
 */
package ru.fenvalin.yoradio.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.record.Record;
import ru.fenvalin.yoradio.util.FileUtils;

public class RecordsAdapter extends RecyclerView.Adapter<RecordsAdapter.Holder> {
    /**
     * Id of the record being played; null or empty means no row is marked.
     */
    private String mediaId;
    private List<Record> items;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(@NonNull Record file);
    }

    /**
     * Конструктор.
     * @param items список файлов записи
     */
    public RecordsAdapter(List<Record> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_records_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Record item = items.get(position);
        // The last-update value is read as epoch milliseconds and shown in the default locale's
        // short date and time style.
        String fileDate = SimpleDateFormat
                .getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT)
                .format(new Date(item.getLastUpdateDate()));

        // Hidden first on every bind because holders are recycled, so a reused row cannot keep the
        // icon of the row that was playing.
        holder.playbackStateView.setVisibility(View.GONE);
        holder.fileNameView.setText(item.getName());
        holder.fileSizeView.setText(FileUtils.formatFileSize(item.getSize()));
        holder.fileDateView.setText(fileDate);
        if (!TextUtils.isEmpty(mediaId) && mediaId.equals(item.getId())) {
            holder.playbackStateView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Добавляет запись в список с позиции position.
     *
     * @param position место вставки
     * @param file     файл записи
     */
    public void addItem(int position, Record file) {
        if (file != null) {
            if (items.size() >= 1) {
                // With a non-empty list the position must lie between 0 and size, or List.add
                // throws.
                items.add(position, file);
                notifyItemInserted(position);
            } else {
                // An empty list ignores the position and appends, so addItem(3, r) puts r at index
                // 0, and a full refresh is sent instead of an insert notice.
                items.add(file);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Удаляет запись данного файла.
     *
     * @param position позиция в списке
     * @return файл записи
     */
    public Record removeItem(int position) {
        // Throws for a position outside the list; the removed record is returned.
        Record item = items.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    /**
     * Помечает проигрываемый элемент списка.
     * @param mediaId идентификатор MediaId файла
     */
    public void setMediaId(@Nullable String mediaId) {
        String previousMediaId = this.mediaId;
        this.mediaId = mediaId;
        // A null previous id or any different new id, including a change to null, takes this
        // branch.
        if (previousMediaId == null || !previousMediaId.equals(mediaId)) {
            // идентификатор сменился, перерисовываем весь список
            notifyDataSetChanged();
        } else {
            // Reached only when the id is unchanged. Both indices end at the last row whose id
            // matches, or stay 0 when no row matches, and those rows are redrawn.
            int mediaIdPosition = 0;
            int previousPosition = 0;
            for (int i = 0; i < items.size(); i++) {
                String id = items.get(i).getId();
                if (id.equals(mediaId)) {
                    mediaIdPosition = i;
                }
                if (id.equals(previousMediaId)) {
                    previousPosition = i;
                }
            }

            notifyItemChanged(previousPosition);
            notifyItemChanged(mediaIdPosition);
        }
    }

    /**
     * Устанавливает новые данные для списка записей.
     * @param items список записей
     */
    public void updateData(List<Record> items) {
        // The new list is kept by reference, not copied.
        this.items = items;
        notifyDataSetChanged();
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView fileNameView;
        TextView fileSizeView;
        TextView fileDateView;
        ImageView playbackStateView;

        public Holder(View itemView) {
            super(itemView);

            fileNameView = itemView.findViewById(R.id.fileName);
            fileSizeView = itemView.findViewById(R.id.fileSize);
            fileDateView = itemView.findViewById(R.id.fileDate);
            playbackStateView = itemView.findViewById(R.id.playbackState);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the holder is being removed or before layout settles,
            // so the click is dropped then.
            int position = getAdapterPosition();

            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onClick(items.get(position));
            }
        }
    }
}
