// Stand-in for Bukkit's BookMeta (the Spigot API is not served): a book's title, author and pages.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookMeta extends ItemMeta {
    private String title;
    private String author;
    private List<String> pages = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public List<String> getPages() {
        return new ArrayList<>(pages);
    }

    /**
     * Each string becomes a page after the existing ones; null becomes an empty page.
     */
    public void addPage(String... newPages) {
        for (String page : newPages) pages.add(page == null ? "" : page);
    }

    /**
     * Pages are numbered from 1, as in Bukkit; a number without a page gives IllegalArgumentException.
     */
    public void setPage(int page, String data) {
        if (page < 1 || page > pages.size()) throw new IllegalArgumentException("Invalid page number " + page + "/" + pages.size());
        pages.set(page - 1, data == null ? "" : data);
    }

    public void setPages(List<String> newPages) {
        pages.clear();
        addPage(newPages.toArray(new String[0]));
    }

    public void setPages(String... newPages) {
        setPages(Arrays.asList(newPages));
    }

    @Override
    public BookMeta clone() {
        BookMeta copy = (BookMeta) super.clone();
        copy.pages = new ArrayList<>(pages);
        return copy;
    }

    @Override
    List<Object> state() {
        List<Object> state = super.state();
        state.add(title);
        state.add(author);
        state.add(pages);
        return state;
    }
}
